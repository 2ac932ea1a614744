/*
 * Stateless static helpers around BitmapFactory: a two-pass sampled decode of JPEG bytes, a
 * filtered scale, and a resource decode wrapped as a drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes and scales bitmaps.
 */
public class BitmapDecoder {

    /**
     * Decodes JPEG bytes, halving the size while both sides stay at least maxWidth x maxHeight,
     * so a large photo is not decoded at full size. The second array is what the callers pass
     * again as the source of the same image; the bytes are decoded from data.
     */
    public static Bitmap decode(byte[] data, byte[] source, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // For 4000x3000 with a limit of 1000x700: 2000x1500 fits, so 2; 1000x750 fits, so 4;
        // 500x375 does not, so the decode is about 1000x750. If the bounds cannot be read,
        // outWidth is -1 and the size stays 1.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // inSampleSize 4 keeps one pixel in four along each side.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering smooths the result; the aspect ratio is not kept unless width and height keep
        // it.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The image resource as a drawable, or null when it does not decode. An unknown id throws
     * Resources.NotFoundException.
     */
    public static Drawable decodeDrawable(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // Each call decodes a new bitmap; nothing is cached.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
