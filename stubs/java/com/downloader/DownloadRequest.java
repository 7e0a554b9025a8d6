// Replacement for PRDownloader written for this project: one HTTP download run on its own thread. The body
// goes to <fileName>.temp and is renamed to dirPath/fileName only when complete; callbacks are posted to
// the main thread, and none of them is delivered after a cancel except onCancel.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private static final String TAG = "PRDownloader";
    private static final long PROGRESS_INTERVAL_NANOS = 100_000_000L;
    private static final Set<DownloadRequest> running = ConcurrentHashMap.newKeySet();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private volatile boolean cancelled;
    private volatile Call call;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /** Kept for callers; this replacement has no pause, so the listener is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /**
     * Returns nothing, unlike PRDownloader, whose start returns an int download id; requests here
     * can only be stopped all at once, through cancelAll.
     */
    public void start(final OnDownloadListener listener) {
        running.add(this);
        deliver(() -> {
            if (onStartOrResumeListener != null) {
                onStartOrResumeListener.onStartOrResume();
            }
        });
        new Thread(() -> run(listener), TAG).start();
    }

    static void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancel();
        }
    }

    private void cancel() {
        cancelled = true;
        running.remove(this);
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        mainHandler.post(() -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
        });
    }

    private void run(OnDownloadListener listener) {
        File dir = new File(dirPath);
        // Each run writes the temp file from byte zero, with no resuming of a partial file as
        // PRDownloader offers.
        File temp = new File(dir, fileName + ".temp");
        try {
            dir.mkdirs();
            call = PRDownloader.client().newCall(new Request.Builder().url(url).build());
            if (cancelled) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    long lastReport = System.nanoTime();
                    int read;
                    while ((read = in.read(buffer)) != -1 && !cancelled) {
                        out.write(buffer, 0, read);
                        current += read;
                        long now = System.nanoTime();
                        if (now - lastReport >= PROGRESS_INTERVAL_NANOS || current == total) {
                            lastReport = now;
                            reportProgress(current, total);
                        }
                    }
                }
            }
            if (cancelled) {
                temp.delete();
                return;
            }
            if (!temp.renameTo(new File(dir, fileName))) {
                throw new IOException("cannot rename " + temp);
            }
            deliver(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            temp.delete();
            if (!cancelled) {
                Log.w(TAG, "download failed: " + url, e);
                // The Error is a bare new instance with no server or connection flag set, unlike
                // PRDownloader, which marks which of those caused the failure.
                deliver(() -> listener.onError(new Error()));
            }
        } finally {
            running.remove(this);
        }
    }

    /** Progress is only reported when the server gave a Content-Length, since callers divide by it. */
    private void reportProgress(long current, long total) {
        if (total <= 0) {
            return;
        }
        final Progress progress = new Progress(current, total);
        deliver(() -> {
            if (onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled) {
                callback.run();
            }
        });
    }
}
