/*
 * Keeps one boolean state and draws it as a pill-shaped track whose colour follows the state, with
 * a white knob at the left or right end. Clicks go through setState with notification on, while
 * callers can set the state without notification by passing notify false.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track with a knob at the right when open. A tap flips it and tells the
 * listener.
 */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void onOpen();

        void onClose();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean open;
    private SlideListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /** Sets the state; with notify the listener hears it. */
    public void setState(boolean open, boolean notify) {
        // The state is stored and a redraw requested before the listener runs, so a listener that
        // reads the switch sees the new state.
        this.open = open;
        invalidate();
        if (notify && listener != null) {
            if (open) listener.onOpen();
            else listener.onClose();
        }
    }

    @Override
    public void onClick(View v) {
        setState(!open, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the radius makes the track's ends semicircles and centres the
        // knob vertically; at 80% of that radius the knob sits inside the track.
        float r = getHeight() / 2f;
        paint.setColor(open ? Color.rgb(0x4C, 0xAF, 0x50) : Color.GRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(open ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}
