/*
 * Top bar of the video page: it routes its flash and switch-camera buttons to one listener and
 * reports each time its window becomes visible. The buttons are looked up in onFinishInflate, so
 * the bar must be inflated from a layout that holds both ids, and setFlashState works only after
 * inflation.
 */
package com.brinedor.beautyui.secnewui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * 视频页顶部栏：闪光灯和切换摄像头按钮
 */
public class VideoTopContainer extends FrameLayout {

    public interface Listener {
        void onSwitchCameraClicked();

        void onFlashClicked();

        void onPanelShown();
    }

    private Listener listener;
    private ImageView flashButton;

    public VideoTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flashButton = (ImageView) findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so setListener may be called before
                // or after inflation.
                if (listener != null) {
                    listener.onFlashClicked();
                }
            }
        });
        findViewById(R.id.view_switchcam_use).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitchCameraClicked();
                }
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Fires every time the window becomes visible again, not only the first time, and only if
        // a listener is already set.
        if (visibility == VISIBLE && listener != null) {
            listener.onPanelShown();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Lets the caller hide the flash button and set the icon for the current mode in one call.
     */
    public void setFlashState(int visibility, int iconResId) {
        flashButton.setVisibility(visibility);
        flashButton.setImageResource(iconResId);
    }
}
