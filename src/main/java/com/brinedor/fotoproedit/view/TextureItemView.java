/*
 * Text cell for one FilterItemInfo: setmInfo sets the name, setItemIcon puts a thumbnail above it,
 * and a click shows the mask and hands the info to the listener. The mask is only ever set on a
 * click; clearing it takes an explicit showMask(false).
 */
package com.brinedor.fotoproedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import unnamed.DensityUtils;
import unnamed.FilterItemInfo;

/**
 * One texture in the texture row: its name under its thumbnail; a tap masks it as selected and
 * tells the listener.
 */
public class TextureItemView extends TextView {
    private FilterItemInfo mInfo;
    private TextureSelectListener listener;

    public interface TextureSelectListener {
        void onTextureSelected(FilterItemInfo info);
    }

    public TextureItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(DensityUtils.dip2px(context, 8f), 0, DensityUtils.dip2px(context, 8f), 0);
        setTextColor(getResources().getColor(R.color.editor_text));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask is shown first and then the listener runs; mInfo is passed as it is,
                // and is null if setmInfo was never called.
                showMask(true);
                if (listener != null) {
                    listener.onTextureSelected(mInfo);
                }
            }
        });
    }

    /**
     * info must not be null, since its name is read at once.
     */
    public void setmInfo(FilterItemInfo info) {
        mInfo = info;
        setText(info.getName());
    }

    public FilterItemInfo getInfo() {
        return mInfo;
    }

    public void setListener(TextureSelectListener listener) {
        this.listener = listener;
    }

    public void showMask(boolean show) {
        // Sets the selected state along with the colour, so anything keyed on isSelected matches
        // the mask.
        setSelected(show);
        setBackgroundColor(show ? getResources().getColor(R.color.editor_selected) : Color.TRANSPARENT);
    }

    public void setItemIcon(Bitmap icon) {
        // The drawable is sized from the bitmap and the screen density, then placed above the
        // text.
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
    }
}
