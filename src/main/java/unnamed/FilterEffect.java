/*
 * A plain holder filled by FilterProcessorFactory and read by FilterRenderer, which returns the
 * source unchanged when isOriginal is set.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * What FilterRenderer applies: a lookup table and/or a texture to blend. isOriginal means there is
 * nothing to render.
 */
public class FilterEffect {
    public boolean isOriginal;
    public Bitmap lutBitmap;
    public Bitmap blendBitmap;
}
