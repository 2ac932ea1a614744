/*
 * A horizontal strip built one item at a time: addFilterItem appends a centred TextView whose
 * click handler captures its index, then placeFilterItem sets the thumbnail above the text. A tap
 * clears every item, highlights the tapped one and reports its index and name. placeFilterItem can
 * also be called again later to replace the thumbnail of an existing index.
 */
package com.calmedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * A row of filters, each its name under its thumbnail; a tap selects one and tells the callback
 * its position.
 */
public class TFilterListScrollView extends HorizontalScrollView {
    private LinearLayout itemLayout;
    private FilterSelectCallback callback;

    public interface FilterSelectCallback {
        void onFilterSelected(int position, String name);
    }

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayout = new LinearLayout(context);
        addView(itemLayout);
    }

    public void setCallback(FilterSelectCallback callback) {
        this.callback = callback;
    }

    public void addFilterItem(Bitmap thumb, final String name) {
        // The child count before the add, so positions run 0, 1, 2 in the order items are added.
        final int position = itemLayout.getChildCount();
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getResources().getColor(R.color.editor_text));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every item first so only one stays highlighted.
                cancelSelected();
                setItemSelected(position, true);
                if (callback != null) {
                    callback.onFilterSelected(position, name);
                }
            }
        });
        itemLayout.addView(item);
        placeFilterItem(thumb, position);
    }

    public void placeFilterItem(Bitmap thumb, int index) {
        // An index that has not been added yet is ignored.
        if (index < itemLayout.getChildCount()) {
            ((TextView) itemLayout.getChildAt(index)).setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), thumb), null, null);
        }
    }

    public void setItemSelected(int index, boolean selected) {
        // The index must name an existing item; getChildAt returns null otherwise.
        View item = itemLayout.getChildAt(index);
        item.setSelected(selected);
        // 0 is fully transparent, which removes the highlight.
        item.setBackgroundColor(selected ? getResources().getColor(R.color.editor_selected) : 0);
    }

    public void cancelSelected() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            setItemSelected(i, false);
        }
    }
}
