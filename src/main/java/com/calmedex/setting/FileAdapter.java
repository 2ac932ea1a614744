/*
 * A list adapter over folder path strings that shows the last part of each path and wires two
 * actions per row to an OnSelectedBtnItemCall. Tapping the row enters the folder unless the
 * callback calls it a leaf; tapping the choose button saves the path and marks it chosen. The
 * chosen state is one path string compared with equals, so at most one row is checked, and every
 * change refreshes the list.
 */
package com.calmedex.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder rows of the folder browser. Tapping a row opens the folder; its button chooses
 * it, and the chosen folder's button is shown checked.
 */
public class FileAdapter extends BaseAdapter {

    public interface OnSelectedBtnItemCall {
        void enterFolder(int index);

        boolean isLeafFile(String file);

        void savePath(String path);
    }

    private Context mContext;
    private int mResource;
    private ArrayList<String> mItems;
    private String mCurrentPathName;
    private OnSelectedBtnItemCall mCall;

    public FileAdapter(Context context, int resource, ArrayList<String> items) {
        mContext = context;
        mResource = resource;
        mItems = items;
    }

    public void setOnSelectedBtnItemCall(OnSelectedBtnItemCall call) {
        mCall = call;
    }

    /** The chosen folder, whose row shows its button checked. */
    public void setCurrentPathName(String path) {
        mCurrentPathName = path;
        // Refreshes the rows so the checked button moves to the new path.
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList<String> items) {
        // The list is kept, not copied, so later changes to it show at the next refresh.
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so its listeners and checked state are all set again below for
        // the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        final String path = getItem(position);
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(new File(path).getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enterFolder gets the position, not the path, so the callback looks the entry up
                // in its own list.
                if (mCall != null && !mCall.isLeafFile(path)) {
                    mCall.enterFolder(position);
                }
            }
        });
        CompoundButton chooseButton = (CompoundButton) convertView.findViewById(R.id.choose_btn);
        // equals against a null mCurrentPathName is false, so no row is checked before a choice is
        // made.
        chooseButton.setChecked(path.equals(mCurrentPathName));
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCall != null) {
                    mCall.savePath(path);
                }
                // The row is marked here even with no callback set, so the check moves whether or
                // not the path was saved.
                setCurrentPathName(path);
            }
        });
        return convertView;
    }
}
