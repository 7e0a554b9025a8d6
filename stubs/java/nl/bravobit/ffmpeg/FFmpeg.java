// Replacement for the bravobit FFmpeg Android wrapper written for this project: runs Debian's ffmpeg binary
// with the given arguments on a background thread, stdin closed. Each output line (ffmpeg writes its log
// and progress to stderr) goes to onProgress; onSuccess or onFailure follows by exit code with the whole
// output, then onFinish. All callbacks are posted to the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public boolean isSupported() {
        return new File(BINARY).canExecute();
    }

    public void execute(String[] args, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
        new Thread(() -> run(args, handler), "ffmpeg").start();
    }

    private void run(String[] args, ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(args));
        StringBuilder output = new StringBuilder();
        boolean success;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            // readLine also ends a line at '\r', which ffmpeg uses between its progress updates.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String message = line;
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(message));
                }
            }
            success = process.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.getMessage());
            success = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output.append(e.getMessage());
            success = false;
        }
        final String result = output.toString();
        final boolean ok = success;
        mainHandler.post(() -> {
            if (ok) {
                handler.onSuccess(result);
            } else {
                handler.onFailure(result);
            }
            handler.onFinish();
        });
    }
}
