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

    private static final int FRAMES_PER_IMAGE = 30;

    /**
     * False while frames are being rendered, true once the worker has ended.
     */
    public static boolean isImageComplate = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Worker worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces a running worker, whose remaining frames are dropped.
        if (worker != null) {
            worker.cancelled = true;
        }
        isImageComplate = false;
        worker = new Worker(THEMES.valueOf(intent.getStringExtra("selected_theme")),
                new ArrayList<>(AppController.getContext().getSelectedImages()), startId);
        worker.start();
        return START_NOT_STICKY;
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

        Worker(THEMES theme, ArrayList<ImageData> images, int startId) {
            this.theme = theme;
            this.images = images;
            this.startId = startId;
        }

        @Override
        public void run() {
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
                            if (!cancelled) {
                                AppController.videoImages.add(path);
                            }
                        }
                    });
                }
                first = second;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        isImageComplate = true;
                        stopSelf(startId);
                    }
                }
            });
        }

        private boolean isStopped() {
            return cancelled || AppController.isBreak;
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
