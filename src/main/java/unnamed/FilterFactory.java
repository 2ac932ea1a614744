/*
 * Lists the live filters as FilterItem entries with bundled asset icons, and maps each id to the
 * GPUImage beauty filter type that draws it. The ids in both methods must stay in step, because an
 * id found only in the list falls back to ORIGIN.
 */
package unnamed;

import com.brinedor.starcamera.camera.model.ResType;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * The camera's live filters, with the ids the editor knows them by (10000 "OR" is no filter).
 */
public class FilterFactory {

    public static ArrayList<FilterItem> getFilterItems() {
        // A new list is built on every call, so callers may change it freely.
        ArrayList<FilterItem> items = new ArrayList<>();
        items.add(new FilterItem(10000, "OR", "filter_icons/or.png", ResType.ASSET));
        items.add(new FilterItem(10001, "Warm", "filter_icons/warm.png", ResType.ASSET));
        items.add(new FilterItem(10002, "Cool", "filter_icons/cool.png", ResType.ASSET));
        items.add(new FilterItem(10003, "Mono", "filter_icons/mono.png", ResType.ASSET));
        return items;
    }

    /** The camera view's filter for a filter id; unknown ids show no filter. */
    public static GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE createFilter(int id) {
        switch (id) {
            case 10001:
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.WARM;
            case 10002:
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.COOL;
            case 10003:
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.MONO;
            default:
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.ORIGIN;
        }
    }
}
