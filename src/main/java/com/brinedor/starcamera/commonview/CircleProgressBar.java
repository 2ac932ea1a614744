/*
 * A view that draws a single white stroked arc starting at the top and growing clockwise.
 * setProgress stores the value and invalidates the view, so onDraw redraws it with the new sweep.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The self-timer ring: an arc of progress / maxProgress of a turn.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    /**
     * Fixed at 10 with no setter, so a progress of 10 draws the full circle.
     */
    private int maxProgress = 10;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 3 px on each side, half the 6 px stroke, so the stroke is not cut off at the
        // view's edges.
        bounds.set(3f, 3f, getWidth() - 3f, getHeight() - 3f);
        // An angle of -90 is twelve o'clock; progress 4 sweeps 360 * 4 / 10 = 144 degrees
        // clockwise, computed in float.
        canvas.drawArc(bounds, -90f, 360f * progress / maxProgress, false, paint);
    }
}
