/*
 * A process-wide factory that builds FilterEffect objects by decoding a filter's lookup table or a
 * texture's blend image from the assets. An effect whose image is missing or fails to load is
 * marked original, so FilterRenderer leaves the picture unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brinedor.starcamera.camera.model.FilterInfo;

import java.io.InputStream;

/**
 * Turns filter and texture entries into effects, loading their images from the assets.
 */
public class FilterProcessorFactory {
    private static FilterProcessorFactory instance;
    private Context context;

    private FilterProcessorFactory(Context context) {
        // Keeping the application context avoids holding on to whichever activity asked first.
        this.context = context.getApplicationContext();
    }

    public static synchronized FilterProcessorFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FilterProcessorFactory(context);
        }
        return instance;
    }

    public FilterEffect createFilterEffect(FilterInfo info) {
        FilterEffect effect = new FilterEffect();
        effect.lutBitmap = loadAsset(info.lutPath);
        effect.isOriginal = effect.lutBitmap == null;
        return effect;
    }

    public FilterEffect createTextureEffect(FilterItemInfo info, float aspectWH) {
        FilterEffect effect = new FilterEffect();
        // The aspect picks _land or _port. The "OR" entry has no asset, so its effect is always
        // original.
        effect.blendBitmap = loadAsset(info.getAssetPath(aspectWH));
        effect.isOriginal = effect.blendBitmap == null;
        return effect;
    }

    private Bitmap loadAsset(String path) {
        if (path == null) {
            return null;
        }
        try {
            // A failure to open or decode is logged and handled like a missing asset; decodeStream
            // may also return null for unreadable data.
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("FilterProcessorFactory", "no asset " + path, e);
            return null;
        }
    }
}
