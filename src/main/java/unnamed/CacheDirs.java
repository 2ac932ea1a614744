/*
 * Static file helpers that use the application context kept by InstaCameraApplication. The save
 * folder comes from a stored preference with a DCIM default. save creates the folder and writes a
 * JPEG at quality 95, while scanFile and removeEntry keep the media store in step with files added
 * or deleted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.brinedor.starcamera.application.InstaCameraApplication;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage: the save folder, which the user can choose, and the
 * cache folder for temporary files. Saved images are told to the media store.
 */
public class CacheDirs {

    private static final String KEY_STORE_PATH = "StorePath";

    /** The app's temporary folder on external storage. */
    public static String getCacheDir() {
        // getExternalCacheDir returns null when external storage is not available, and this call
        // then throws.
        return InstaCameraApplication.appContext.getExternalCacheDir().getAbsolutePath();
    }

    /** The folder photos are saved to: the one last chosen, else DCIM/&lt;app name&gt;. */
    public static String getStorePath() {
        Context context = InstaCameraApplication.appContext;
        // For an app named Foo the default is <external storage>/DCIM/Foo.
        String defaultPath = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM),
                context.getString(R.string.app_name)).getAbsolutePath();
        // The default applies only while no path has been stored under StorePath.
        return PrefsHelper.getString(KEY_STORE_PATH, context, defaultPath);
    }

    public static void setSavedPath(String path) {
        PrefsHelper.putString(KEY_STORE_PATH, InstaCameraApplication.appContext, path);
    }

    /** Writes the bitmap as a new JPEG in the save folder; null when that fails. */
    public static File saveBitmap(Bitmap bitmap) {
        // Named by the current time in milliseconds, so two saves in the same millisecond write to
        // the same file.
        return save(bitmap, new File(getStorePath()), System.currentTimeMillis() + ".jpg");
    }

    /** Writes the bitmap to the cache folder's share file, for handing to another app. */
    public static File saveBitmapForShare(Bitmap bitmap) {
        // A fixed name, so each share overwrites the previous file.
        return save(bitmap, new File(getCacheDir()), "share.jpg");
    }

    private static File save(Bitmap bitmap, File folder, String name) {
        // The result of mkdirs is not checked; a folder that cannot be made shows up as the write
        // failing and returning null.
        folder.mkdirs();
        return write(bitmap, new File(folder, name));
    }

    /** Writes the bitmap to the file as a JPEG; null when that fails. */
    static File write(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // On a false result, null is returned but the file created by the stream stays in
            // place.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.e("CacheDirs", file.getAbsolutePath(), e);
            return null;
        } finally {
            // The finally block closes the stream on every path, including the early null return;
            // a failure to close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Has the media store add, update or drop the file at path. */
    public static void scanFile(String path, Context context) {
        // With null MIME types the scanner goes by the file extension; there is no completion
        // callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Drops the media store's entry for a deleted file. */
    public static void removeEntry(String path, Context context) {
        // Matches on the DATA column, so the path must be exactly as the media store has it.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
