/*
 * A lazily made singleton wrapping one list of bitmaps. getBitmaps returns the live list, so
 * callers add to it and read it directly.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds the photos that a capture hands on to the filter preview screen.
 */
public class BitmapSourceManager {
    private static BitmapSourceManager instance;
    /**
     * Only getInstance is synchronized; access to the list is not.
     */
    private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public static synchronized BitmapSourceManager getInstance() {
        if (instance == null) {
            instance = new BitmapSourceManager();
        }
        return instance;
    }

    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }
}
