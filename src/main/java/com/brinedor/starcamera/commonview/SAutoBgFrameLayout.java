/*
 * A frame whose whole alpha drops to 0.6 while pressed and returns to 1.0 otherwise.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame used as a button: it dims while pressed.
 */
public class SAutoBgFrameLayout extends FrameLayout {

    public SAutoBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every change of drawable state, so the alpha follows touch down and up; super is
        // called first so the child drawables still update.
        setAlpha(isPressed() ? 0.6f : 1.0f);
    }
}
