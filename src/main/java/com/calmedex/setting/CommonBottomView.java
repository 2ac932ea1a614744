/*
 * A compound bottom bar whose button opens a dialog with a single-line text field. OK passes the
 * typed text to the listener, and cancel does nothing. The name is passed on unchecked, so empty
 * or already used names reach createFolder exactly as typed and the listener must deal with them.
 */
package com.calmedex.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * Bottom bar of the folder browser: its button asks for a name and has a folder made with it.
 */
public class CommonBottomView extends LinearLayout {

    public interface OnClickCreateFolderListener {
        void createFolder(String name);
    }

    private OnClickCreateFolderListener mListener;

    public CommonBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this view so create_folder_btn can be found right after.
        inflater.inflate(R.layout.common_bottom_view, this, true);

        findViewById(R.id.create_folder_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askFolderName();
            }
        });
    }

    public void setOnClickCreateFolderListener(OnClickCreateFolderListener listener) {
        mListener = listener;
    }

    private void askFolderName() {
        // A new field for each dialog, so no text from an earlier attempt carries over.
        final EditText nameEdit = new EditText(getContext());
        nameEdit.setSingleLine(true);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.create_folder)
                .setView(nameEdit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // Both the text and the listener are read when OK is tapped, so a
                            // listener set while the dialog is open still receives the name.
                            mListener.createFolder(nameEdit.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
