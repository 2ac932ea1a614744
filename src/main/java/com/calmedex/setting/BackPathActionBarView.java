/*
 * A compound view that inflates its layout into itself and wires both buttons to one listener:
 * back calls onTopLayerBack and save calls finishActivity. Both buttons do nothing while no
 * listener is set. The owner sets the title and the save button's visibility through the setters.
 */
package com.calmedex.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * Top bar of the folder screens: a back button, a title and a save button that can be hidden.
 */
public class BackPathActionBarView extends LinearLayout {

    /** Told when the bar's back or save button is tapped. */
    public interface BackTopLayerListener {
        void onTopLayerBack();

        void finishActivity();
    }

    private TextView mTitleView;
    private Button mSaveButton;
    private BackTopLayerListener mListener;

    public BackPathActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the layout's views directly inside this LinearLayout, which is
        // what lets findViewById on this view find them on the next lines.
        inflater.inflate(R.layout.back_path_action_bar, this, true);

        mTitleView = (TextView) findViewById(R.id.title_text);
        mSaveButton = (Button) findViewById(R.id.save_btn);
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // the clicks.
                if (mListener != null) {
                    mListener.onTopLayerBack();
                }
            }
        });
        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.finishActivity();
                }
            }
        });
    }

    public void setBackTopLayerListener(BackTopLayerListener listener) {
        mListener = listener;
    }

    public void saveButtomIsShow(boolean show) {
        // GONE rather than INVISIBLE, so a hidden save button takes no room in the bar.
        mSaveButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTextViewText(String text) {
        mTitleView.setText(text);
    }
}
