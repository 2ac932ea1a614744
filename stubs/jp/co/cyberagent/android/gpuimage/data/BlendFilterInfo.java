// Stand-in for the GL camera library's blend settings (jp.co.cyberagent.android.gpuimage.data):
// the fields that unnamed.FilterRenderer reads.
package jp.co.cyberagent.android.gpuimage.data;

import android.graphics.Bitmap;

public class BlendFilterInfo {
    /** Blend mode of the texture. */
    public EnumBlendType a;
    /** Texture blended over the image. */
    public Bitmap b;
    /** Texture strength, 0 to 1; full unless set. */
    public float c = 1;
    /** Lookup table of the filter, or null. */
    public Bitmap d;
    /** Filter strength, 0 to 1. */
    public float e;

    public enum EnumBlendType {
        BLEND_TYPE_SCREEN
    }
}
