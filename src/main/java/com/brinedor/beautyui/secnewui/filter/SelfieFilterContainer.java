/*
 * Builds the filter bar in code: an optional strength seek bar above a horizontal scrolling row
 * with one text cell per filter. Tapping a cell, or stepping with nextOneSelected, highlights it,
 * sets the seek bar to that filter's default strength, saves the type and strength to preferences
 * and notifies the listener. setFilterSelected only moves the highlight. Dragging the seek bar
 * reports the strength as a fraction. selectedIndex is shared by the highlight and the stepping
 * logic.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import unnamed.DensityUtils;
import unnamed.FilterManager;
import unnamed.PrefsHelper;

/**
 * 自拍视频页的滤镜栏：一排滤镜名称，可选的强度条
 */
public class SelfieFilterContainer extends LinearLayout {

    public interface Listener {
        void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, String filterName);

        void onFilterLevelChanged(float newLevel);

        void onFilterReset();
    }

    private Listener listener;
    /**
     * Cell i in itemLayout is built from item i here, so indexes into this list and into the row's
     * children match.
     */
    private final ArrayList<CameraFilterItem> filterItems = FilterManager.getInstance().getFilterItems();
    private final LinearLayout itemLayout;
    private final SeekBar levelSeekbar;
    private int selectedIndex = 0;

    public SelfieFilterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        levelSeekbar = new SeekBar(context);
        levelSeekbar.setVisibility(GONE);
        levelSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are reported; the setProgress call in selectFilter also
                // triggers this callback, but with fromUser false, so picking a filter doesn't
                // report a level change. Progress 0..100 maps to 0..1, so 40 gives 0.4.
                if (fromUser && listener != null) {
                    listener.onFilterLevelChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(levelSeekbar);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        itemLayout = new LinearLayout(context);
        scrollView.addView(itemLayout);
        // A height of 0 with weight 1 gives the scroll row all the height left over after the seek
        // bar.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        int itemWidth = DensityUtils.dip2px(context, 72f);
        for (int i = 0; i < filterItems.size(); i++) {
            // Copied to a final local so each click listener captures its own index.
            final int index = i;
            TextView itemView = new TextView(context);
            itemView.setText(filterItems.get(i).filterName);
            itemView.setTextColor(Color.WHITE);
            itemView.setGravity(Gravity.CENTER);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(index);
                }
            });
            itemLayout.addView(itemView, new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
        }
        // Highlights the first cell without notifying the listener or writing preferences.
        markSelected(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param fromCam     在相机页中使用
     * @param showSeekbar 是否显示强度条
     */
    public void setFilterSeekbarIsFromCam(boolean fromCam, boolean showSeekbar) {
        levelSeekbar.setVisibility(showSeekbar ? VISIBLE : GONE);
    }

    public void setFilterSelected(String filterName) {
        // The loop doesn't stop at the first match, so when two items share a name the last one is
        // highlighted, and with no match the highlight stays where it was. The listener and the
        // seek bar are left untouched.
        for (int i = 0; i < filterItems.size(); i++) {
            if (filterItems.get(i).filterName.equals(filterName)) {
                markSelected(i);
            }
        }
    }

    public void nextOneSelected(boolean forward) {
        // Moves one cell with no wrap-around: with 10 filters at index 9, forward gives 10, which
        // fails the bound check, so nothing happens.
        int index = forward ? selectedIndex + 1 : selectedIndex - 1;
        if (index >= 0 && index < filterItems.size()) {
            selectFilter(index);
        }
    }

    private void selectFilter(int index) {
        markSelected(index);
        CameraFilterItem item = filterItems.get(index);
        // Resets the bar to the filter's default strength, not to any level the user dragged to
        // before; 0.6 becomes 60.
        levelSeekbar.setProgress((int) (item.filterLevel * 100));
        // 记住滤镜状态，视频页下次打开时读取
        PrefsHelper.putString("filter_state_filterType", getContext(), item.filterType.name());
        PrefsHelper.putFloat("filter_state_filterLevel", getContext(), item.filterLevel);
        if (listener != null) {
            listener.onFilterSelected(item.filterType, item.filterName);
        }
    }

    private void markSelected(int index) {
        selectedIndex = index;
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            // Repaints every cell so that only the chosen one has the highlight colour.
            itemLayout.getChildAt(i).setBackgroundColor(i == index ? Color.rgb(224, 138, 30) : Color.TRANSPARENT);
        }
    }
}
