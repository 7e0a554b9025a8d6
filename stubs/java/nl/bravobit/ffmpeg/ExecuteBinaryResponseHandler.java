// Replacement for the bravobit FFmpeg Android wrapper written for this project: callbacks of one ffmpeg
// run, all called on the main thread and empty by default.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
