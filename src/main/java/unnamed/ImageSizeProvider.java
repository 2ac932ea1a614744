/*
 * Loads bitmaps from the app's assets or from a file path, snapshots a laid-out view into a
 * bitmap, and stamps a watermark that was sized for the screen onto a photo, scaled to the photo's
 * width. The methods keep no state. The asset loader needs the application's static context to be
 * set before it runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo sizes, and loading and drawing the images that go with them.
 */
public class ImageSizeProvider {

    private static final String TAG = "ImageSizeProvider";

    /** The longest side, in pixels, of a saved photo at the given quality level (1: 1600). */
    public static int getMaxSize(int level) {
        // The size grows linearly with the level: level 2 gives 3200, and level 0 gives 0.
        return 1600 * level;
    }

    /** An image from the app's assets, or null when it cannot be read or there is no path. */
    public static Bitmap loadAssetBitmap(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = InstaCameraApplication.appContext.getAssets().open(path);
            // decodeStream returns null rather than throwing when the bytes are not an image, so a
            // caller gets null both for a missing asset and for an undecodable one.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "asset " + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** An image file, or null when it cannot be read. */
    public static Bitmap loadFileBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** What the view shows, or null while it has no size. */
    public static Bitmap viewToBitmap(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so this returns early until the view
        // has been laid out.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy of the photo with the watermark in its bottom right corner. The watermark was drawn
     * for the screen, so it is scaled by the photo's width over the screen's.
     */
    public static Bitmap addWatermark(Context context, Bitmap photo, Bitmap watermark) {
        if (watermark == null) {
            // With no watermark the caller gets the same photo object back, not a copy.
            return photo;
        }
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        // Example: a 2160-wide photo on a 1080-wide screen gives scale 2, so a 200 by 80 watermark
        // is drawn at 400 by 160. Its left edge lands at x = 2160 - 440 = 1720 and its top at the
        // photo height minus 240, which leaves margins of 40 and 80 pixels.
        float scale = (float) photo.getWidth() / context.getResources().getDisplayMetrics().widthPixels;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(photo.getWidth() - watermark.getWidth() * scale * 1.1f,
                photo.getHeight() - watermark.getHeight() * scale * 1.5f);
        new Canvas(result).drawBitmap(watermark, matrix, null);
        return result;
    }
}
