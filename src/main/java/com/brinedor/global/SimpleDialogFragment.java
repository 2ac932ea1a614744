/*
 * Shows a full-screen translucent dialog with a title, a message and two buttons, and reports
 * button taps to a DialogActionListener. onCreate sets the window style, onCreateView inflates the
 * layout, fills in the texts and wires both buttons while keeping the panel hidden, and onResume
 * fades in the background and then reveals the panel. Cancelling the dialog and pressing the
 * cancel button both end in onCancelClick. With the listener field left null, taps and cancels do
 * nothing.
 */
package com.brinedor.global;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.starcamera.application.InstaCameraApplication;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

public class SimpleDialogFragment extends DialogFragment {
    private View                    rootView;
    private View                    bgView;
    private RelativeLayout          panel;

    private boolean                 hideTitle = false;
    private String                  titleText = "";
    private String                  messageText = "";
    private String                  downloadText = "";
    private String                  cancelText = "";

    private TextView                titleView;
    private TextView                messageView;
    private Button                  downloadButton;
    private Button                  cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title style with a translucent fullscreen theme lets the layout's own background
        // view cover the whole screen instead of a framed window.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.view_simple_dialog,container, false);

        bgView   = rootView.findViewById(R.id.view_bg);

        panel = (RelativeLayout) rootView.findViewById(R.id.panel);
        // The panel starts hidden so onResume can reveal it only after the background fade;
        // without this it would appear before the fade starts.
        panel.setVisibility(View.INVISIBLE);

        titleView    = (TextView)rootView.findViewById(R.id.txt_title);
        titleView.setText(titleText);

        // GONE rather than INVISIBLE, so the hidden title takes no space and the message moves up.
        if (hideTitle) {
            titleView.setVisibility(View.GONE);
        }

        messageView  = (TextView)rootView.findViewById(R.id.txt_message);
        messageView.setText(messageText);

        cancelButton = (Button)rootView.findViewById(R.id.cancelButton);
        // A null or empty string keeps the label defined in the layout; only a non-empty string
        // replaces it.
        if (cancelText != null && cancelText.length() > 0) {
            cancelButton.setText(cancelText);
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while no listener is assigned.
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        downloadButton = (Button)rootView.findViewById(R.id.downloadButton);
        if (downloadText != null && downloadText.length() > 0) {
            downloadButton.setText(downloadText);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDownloadClick();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel allowed by setCancelable(true), such as a back press, reports the same
        // onCancelClick as the cancel button, so the listener cannot tell the two apart.
        if(listener != null) {
            listener.onCancelClick();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads through the static application context, so InstaCameraApplication.onCreate must
        // already have set appContext.
        Animation anim = AnimationUtils.loadAnimation(InstaCameraApplication.appContext,
                R.anim.fade_in);


        if (bgView != null) {
            bgView.startAnimation(anim);

            // show the panel once the background animation has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay is anim.getDuration(), so if the fade lasts 300 ms the panel
                    // appears 300 ms after resume; the Handler posts to the looper of the thread
                    // running onResume.
                    panel.setVisibility(View.VISIBLE);
                }
            }, anim.getDuration());
        }
        else {
            // Without a background view there is nothing to wait for, so the panel is shown at
            // once.
            panel.setVisibility(View.VISIBLE);
        }

    }

    public interface DialogActionListener {
        void onDownloadClick();
        void onCancelClick();
    }

    /**
     * Package-private, so only code in the same package can assign it; null means taps and cancels
     * are silently ignored.
     */
    DialogActionListener  listener;
}
