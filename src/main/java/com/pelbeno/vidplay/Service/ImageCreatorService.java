package com.pelbeno.vidplay.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ImageData;
import com.pelbeno.vidplay.CommonClass.ImageCreator.THEMES;
import com.pelbeno.vidplay.Staticdat.Methods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Renders the transition frames between the selected images, 30 for each consecutive pair, as
 * JPEGs img00.jpg, img01.jpg, ... in the ".Images" directory, and appends each path to
 * AppController.videoImages on the main thread. The drawing runs on a worker thread; it stops
 * early when AppController.isBreak is set, and the service stops itself when the worker ends.
 */
public class ImageCreatorService extends Service {

    public static final int FRAMES_PER_IMAGE = 30;

    /**
     * False while frames are being rendered, true once the worker has ended.
     */
    public static boolean isImageComplate = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Worker worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWorker(intent.getStringExtra("selected_theme"), startId);
        return START_NOT_STICKY;
    }

    /**
     * A new worker replaces a running one, whose remaining frames are dropped; it draws once the
     * earlier one has ended.
     */
    private void startWorker(String theme, int startId) {
        Worker previous = worker;
        if (previous != null) {
            previous.cancelled = true;
        }
        isImageComplate = false;
        worker = new Worker(THEMES.valueOf(theme),
                new ArrayList<>(AppController.getContext().getSelectedImages()), startId, previous);
        worker.start();
    }

    @Override
    public void onDestroy() {
        if (worker != null) {
            worker.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class Worker extends Thread {
        volatile boolean cancelled = false;
        private final THEMES theme;
        private final ArrayList<ImageData> images;
        private final int startId;
        private Worker previous;
        private final String themeAtStart = AppController.getContext().getCurrentTheme();
        private final File firstFrame = new File(Methods.getDirectory(".Images"), frameName(0));

        Worker(THEMES theme, ArrayList<ImageData> images, int startId, Worker previous) {
            this.theme = theme;
            this.images = images;
            this.startId = startId;
            this.previous = previous;
        }

        @Override
        public void run() {
            if (previous != null) {
                try {
                    previous.join();
                    previous = null;
                } catch (InterruptedException e) {
                    return;
                }
            }
            File dir = new File(Methods.getDirectory(".Images"));
            // Frames past this run's last one, left by an earlier, longer run, would otherwise
            // extend the img%02d sequence that VideoCreatorActivity reads.
            int stale = Math.max(0, images.size() - 1) * FRAMES_PER_IMAGE;
            while (new File(dir, frameName(stale)).delete()) {
                stale++;
            }
            int width = AppController.VIDEO_WIDTH;
            int height = AppController.VIDEO_HEIGHT;
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Random random = new Random();
            int index = 0;
            Bitmap first = images.isEmpty() ? null : loadScaled(images.get(0).imagePath, width, height);
            for (int i = 1; i < images.size() && !isStopped(); i++) {
                Bitmap second = loadScaled(images.get(i).imagePath, width, height);
                THEMES transition = theme.pick(random);
                for (int j = 0; j < FRAMES_PER_IMAGE && !isStopped(); j++) {
                    canvas.drawColor(Color.BLACK);
                    transition.drawFrame(canvas, first, second, j / (float) (FRAMES_PER_IMAGE - 1), paint);
                    final String path = new File(dir, frameName(index++)).getAbsolutePath();
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled && !restartIfReset(true)) {
                                AppController.videoImages.add(path);
                            }
                        }
                    });
                }
                first = second;
            }
            final boolean drew = index > 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && !restartIfReset(drew)) {
                        isImageComplate = true;
                        stopSelf(startId);
                    }
                }
            });
        }

        private boolean isStopped() {
            return cancelled || AppController.isBreak;
        }

        /**
         * On the main thread, before a frame or the end of this run lands. ImagePreviewActivity's
         * reset (after a new theme, effect or song) clears AppController.videoImages and deletes
         * the frames: when it has deleted this run's first frame, or the theme has changed since
         * the run began, the run is dropped and the frames are rendered again from img00 with the
         * current theme and selection.
         */
        private boolean restartIfReset(boolean drewFirstFrame) {
            String current = AppController.getContext().getCurrentTheme();
            if ((drewFirstFrame && !firstFrame.exists()) || !current.equals(themeAtStart)) {
                startWorker(current, startId);
                return true;
            }
            return false;
        }
    }

    private static String frameName(int index) {
        return String.format(Locale.US, "img%02d.jpg", index);
    }

    /**
     * The image fitted into width x height, centred on black, keeping its proportions.
     */
    private static Bitmap loadScaled(String path, int width, int height) {
        Bitmap source = null;
        try (FileInputStream in = new FileInputStream(path)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.drawColor(Color.BLACK);
        if (source != null) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
        }
        return scaled;
    }
}
