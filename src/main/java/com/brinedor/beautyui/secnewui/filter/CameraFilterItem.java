/*
 * Plain data holder that pairs a display name with a filter type and its starting strength; the
 * fields are public and mutable and are read directly.
 */
package com.brinedor.beautyui.secnewui.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * 自拍视频页的一个滤镜：名称、类型和默认强度
 */
public class CameraFilterItem {

    public String filterName;
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    /**
     * Strength as a fraction; the filter bar puts it on its seek bar times 100, so 0.75 shows as
     * 75.
     */
    public float filterLevel;

    public CameraFilterItem(String filterName, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, float filterLevel) {
        this.filterName = filterName;
        this.filterType = filterType;
        this.filterLevel = filterLevel;
    }
}
