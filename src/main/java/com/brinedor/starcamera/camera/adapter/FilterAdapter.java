/*
 * Adapts a filter list for an adapter view, reusing CameraStarFilterItemView cells and filling
 * each with the item's name and icon. The list is kept by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.brinedor.starcamera.camera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.starcamera.camera.CameraStarFilterItemView;

import java.util.ArrayList;

import unnamed.FilterItem;

/**
 * The filter strip's items: a CameraStarFilterItemView with icon and name for each filter.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FilterItem> items;

    public FilterAdapter(Context context, ArrayList<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id, so ids stay tied to filters rather than to positions.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it has the right type; otherwise a new one is built
        // with a null attribute set.
        CameraStarFilterItemView view = convertView instanceof CameraStarFilterItemView
                ? (CameraStarFilterItemView) convertView : new CameraStarFilterItemView(context, null);
        FilterItem item = items.get(position);
        view.setFilterName(item.name);
        // Name and icon are set on every call because a recycled view still shows the previous
        // item.
        view.setFilterIcon(item);
        return view;
    }
}
