// Stand-in for the gpuimage camera fork's beauty filter factory (not the published GPUImage):
// only the names of the live filters that the app hands to the camera view.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        ORIGIN, WARM, COOL, MONO, VINTAGE
    }
}
