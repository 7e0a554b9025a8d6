package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Transitions between two consecutive images. Each draws one frame of the change from the first
 * image to the second on a canvas of the same size as both bitmaps; progress runs from 0 (only the
 * first image) to 1 (only the second). For Random, pick() chooses one of the others for each
 * pair; drawn as it is, Random fades.
 */
public enum THEMES {
    Random {
        @Override
        public void drawFrame(Canvas canvas, Bitmap first, Bitmap second, float progress, Paint paint) {
            Fade.drawFrame(canvas, first, second, progress, paint);
        }
    },
    Fade {
        @Override
        public void drawFrame(Canvas canvas, Bitmap first, Bitmap second, float progress, Paint paint) {
            canvas.drawBitmap(first, 0, 0, paint);
            paint.setAlpha(Math.round(255 * progress));
            canvas.drawBitmap(second, 0, 0, paint);
            paint.setAlpha(255);
        }
    },
    SlideLeft {
        @Override
        public void drawFrame(Canvas canvas, Bitmap first, Bitmap second, float progress, Paint paint) {
            float x = canvas.getWidth() * progress;
            canvas.drawBitmap(first, -x, 0, paint);
            canvas.drawBitmap(second, canvas.getWidth() - x, 0, paint);
        }
    },
    SlideUp {
        @Override
        public void drawFrame(Canvas canvas, Bitmap first, Bitmap second, float progress, Paint paint) {
            float y = canvas.getHeight() * progress;
            canvas.drawBitmap(first, 0, -y, paint);
            canvas.drawBitmap(second, 0, canvas.getHeight() - y, paint);
        }
    },
    ZoomIn {
        @Override
        public void drawFrame(Canvas canvas, Bitmap first, Bitmap second, float progress, Paint paint) {
            canvas.drawBitmap(first, 0, 0, paint);
            canvas.save();
            canvas.scale(progress, progress, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(second, 0, 0, paint);
            canvas.restore();
        }
    };

    public abstract void drawFrame(Canvas canvas, Bitmap first, Bitmap second, float progress, Paint paint);

    /**
     * The transition to draw for one pair: this one, or for Random any other, chosen afresh.
     */
    public THEMES pick(java.util.Random random) {
        if (this != Random) {
            return this;
        }
        THEMES[] themes = values();
        return themes[1 + random.nextInt(themes.length - 1)];
    }
}
