/*
 * Reports the start of each touch to an optional listener, then lets VideoView handle the event as
 * usual.
 */
package com.brinedor.starcamera.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * The result screen's video player: a VideoView that tells a listener when it is touched.
 */
public class BeautyVideoView extends VideoView {

    public interface VideoViewTouchListener {
        void onVideoViewTouch();
    }

    private VideoViewTouchListener touchListener;

    public BeautyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoViewTouchListener(VideoViewTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN calls the listener, so one tap notifies once rather than for each move
        // or up event; the return value is still VideoView's own.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onVideoViewTouch();
        }
        return super.onTouchEvent(ev);
    }
}
