// Replacement for PRDownloader written for this project: download callback, delivered on the main thread.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
