/*
 * Lazily builds one list of selfie-video filters and finds entries by name. Each entry pairs a
 * localised name from the app resources with a GPUImage filter type and a float. The names are
 * read once, so the lookup key follows the locale in effect when the list was built.
 */
package unnamed;

import android.content.res.Resources;

import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

/**
 * 自拍视频页的滤镜列表，按名称查找
 */
public class FilterManager {

    private static FilterManager instance;

    private final ArrayList<CameraFilterItem> filterItems = new ArrayList<CameraFilterItem>();

    public static FilterManager getInstance() {
        // The first call builds the list, which needs InstaCameraApplication.appContext to be set
        // already.
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    private FilterManager() {
        Resources res = InstaCameraApplication.appContext.getResources();
        filterItems.add(new CameraFilterItem(res.getString(R.string.origin), BEAUTYCAM_FILTER_TYPE.ORIGIN, 0.7f));
        filterItems.add(new CameraFilterItem(res.getString(R.string.selfie_filter_warm), BEAUTYCAM_FILTER_TYPE.WARM, 0.8f));
        filterItems.add(new CameraFilterItem(res.getString(R.string.selfie_filter_cool), BEAUTYCAM_FILTER_TYPE.COOL, 0.8f));
        filterItems.add(new CameraFilterItem(res.getString(R.string.selfie_filter_mono), BEAUTYCAM_FILTER_TYPE.MONO, 1.0f));
        filterItems.add(new CameraFilterItem(res.getString(R.string.selfie_filter_vintage), BEAUTYCAM_FILTER_TYPE.VINTAGE, 0.6f));
    }

    /**
     * Returns the live list, not a copy, so a caller's change affects every later lookup.
     */
    public ArrayList<CameraFilterItem> getFilterItems() {
        return filterItems;
    }

    public CameraFilterItem getFilterItem(String filterName) {
        for (CameraFilterItem item : filterItems) {
            // The first exact, case-sensitive match wins. An unknown name gives null, so callers
            // must check the result.
            if (item.filterName.equals(filterName)) {
                return item;
            }
        }
        return null;
    }
}
