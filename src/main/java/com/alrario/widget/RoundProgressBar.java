/*
 * Draws a ring-shaped progress indicator. setMax and setProgress store clamped values and
 * invalidate the view, and onDraw paints the full grey track first, then an amber arc for progress
 * over max on top of it.
 */
package com.alrario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar drawn as a ring: a grey track and an arc that grows clockwise from the top as
 * progress goes from 0 to max.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ringWidth;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp in pixels; onDraw insets the oval by half of it so that the whole
        // stroke stays inside the view's bounds.
        ringWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
    }

    public void setMax(int max) {
        // A max of zero or less becomes 1, so the sweep division in onDraw always has a positive
        // divisor.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringWidth / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFFB300);
        // The arc starts at -90 degrees, the top; e.g. progress 25 of max 100 sweeps 90 degrees,
        // ending at the three o'clock point.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
