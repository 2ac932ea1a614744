/*
 * A horizontal scroll strip that keeps one view per adapter item in a single LinearLayout;
 * setAdapter builds every item at once and recycles none. Every way of selecting ends in
 * setSelectedByIndex. That method records selectedIndex, switches the selected look of each child,
 * centres the chosen child and reports to the listener with reselected false. A tap on the item
 * that is already selected skips all of that and only reports reselected true. Nothing is replayed
 * to a listener set after a selection.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.starcamera.camera.CameraStarFilterItemView;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;

import unnamed.FilterItem;

/**
 * The horizontal filter strip. Selecting an item (tap, index, id or swipe) marks it and tells the
 * listener; tapping the item that is already selected tells it with reselected true.
 */
public class FilterListView extends HorizontalScrollView {

    public interface FilterItemClickListener {
        void onItemClicked(int position, FilterItem item, boolean reselected);
    }

    private final LinearLayout container;
    private FilterAdapter adapter;
    private FilterItemClickListener listener;
    /**
     * -1 means nothing is selected; nextOneSelected(true) from here moves to index 0.
     */
    private int selectedIndex = -1;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow wider than the strip so it can scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        // Removes the old item views so a second adapter replaces the first rather than adding to
        // it.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so every item view is created fresh.
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already selected: the marks and scroll position are left alone and the
                    // listener only hears reselected true.
                    if (position == selectedIndex) {
                        if (listener != null) listener.onItemClicked(position, adapter.getItem(position), true);
                    } else {
                        setSelectedByIndex(position);
                    }
                }
            });
            container.addView(item);
        }
    }

    public void setCommonListener(FilterItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedByIndex(int index) {
        // Out-of-range indices, such as -1 or getCount() from nextOneSelected at either end,
        // return without any change or report.
        if (adapter == null || index < 0 || index >= adapter.getCount()) return;
        selectedIndex = index;
        // Each child is cast to CameraStarFilterItemView, so the adapter's views must be of that
        // type.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((CameraStarFilterItemView) container.getChildAt(i)).setIsSelected(i == index);
        }
        scrolltoCurrentItem();
        // Reports for selections made in code as well as for taps, always with reselected false.
        if (listener != null) listener.onItemClicked(index, adapter.getItem(index), false);
    }

    public void setItemSelectedById(int id) {
        // The null check in the loop condition makes this do nothing before setAdapter; an unknown
        // id changes nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id == id) {
                setSelectedByIndex(i);
                return;
            }
        }
    }

    /** The next item (next) or the one before; the ends stay. */
    public void nextOneSelected(boolean next) {
        setSelectedByIndex(selectedIndex + (next ? 1 : -1));
    }

    public void scrolltoCurrentItem() {
        if (selectedIndex >= 0 && selectedIndex < container.getChildCount()) {
            View item = container.getChildAt(selectedIndex);
            // Centres the item: with left 500, width 100 and strip width 400, it scrolls to 500 -
            // (400 - 100) / 2 = 350.
            smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
        }
    }
}
