package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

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
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e("ImageSaver", path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /** Lets go of the held capture. */
    public synchronized void reset() {
        bitmap = null;
    }
}
