/*
 * A single shared holder keeps the last captured bitmap in memory for the editor and writes it to
 * disk through CacheDirs. Every access locks the instance, so a save and a read never interleave.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Holds the last camera capture for the editor, and writes it out.
 */
public class ImageSaver {

    private static ImageSaver instance;

    private Bitmap bitmap;

    public static synchronized ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * Keeps the bitmap and writes it to path as a JPEG before returning. The callers pass
     * async false; the editor opens right after.
     */
    public synchronized void saveBitmap(Bitmap bitmap, String path, boolean async) {
        this.bitmap = bitmap;
        // This runs on the calling thread inside the lock, so a getBitmap from another thread
        // waits until this call returns.
        CacheDirs.write(bitmap, new File(path));
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /** Lets go of the held capture. */
    public synchronized void reset() {
        // Only drops the reference: the bitmap is not recycled and the written file stays.
        bitmap = null;
    }
}
