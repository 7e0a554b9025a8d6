package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Arrow of the selection panel's header. Fraction 0 (panel collapsed) points it up, fraction 1
 * (panel expanded) points it down; values between bend it through a flat line.
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction = 0f;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the arrow for a panel slide offset (0..1). The change is always drawn at once, so
     * animate has no effect.
     */
    public void setFraction(float fraction, boolean animate) {
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = paint.getStrokeWidth();
        float left = getPaddingLeft() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        float bottom = getHeight() - getPaddingBottom() - pad;
        float centerY = (top + bottom) / 2f;
        float bend = (bottom - top) / 4f * (fraction * 2f - 1f);
        path.reset();
        path.moveTo(left, centerY - bend / 2f);
        path.lineTo((left + right) / 2f, centerY + bend / 2f);
        path.lineTo(right, centerY - bend / 2f);
        canvas.drawPath(path, paint);
    }
}
