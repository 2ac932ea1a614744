/*
 * Draws one red stroked arc that starts at the top and runs clockwise; setProgress stores a
 * percentage and redraws.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording ring around the shutter: an arc of progress percent of a turn.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(Color.RED);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 4-pixel inset is half the 8-pixel stroke, so the ring's outer edge touches the view
        // bounds.
        bounds.set(4f, 4f, getWidth() - 4f, getHeight() - 4f);
        // 3.6 degrees per unit: progress 50 sweeps 180 degrees and 100 a full turn, starting from
        // -90, the top.
        canvas.drawArc(bounds, -90f, 3.6f * progress, false, paint);
    }
}
