/*
 * Wraps a Picasso instance from Picasso.with and hands back request builders already set to fit,
 * which the caller completes with a target.
 */
package unnamed;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads an image into a view in the background; Picasso does the work.
 */
public class ImageLoader {
    private final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    /** An http URL or a file:///android_asset/ path, sized to the view it goes into. */
    public RequestCreator load(String uri) {
        // fit delays the load until the target view is laid out, so the request needs a view to go
        // into.
        return picasso.load(uri).fit();
    }
}
