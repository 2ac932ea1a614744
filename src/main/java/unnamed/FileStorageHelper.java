/*
 * Resolves a file name against the app's private files directory. Only the path is built; the file
 * need not exist.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Files the app keeps for itself, such as the last photo taken ("origin.jpg").
 */
public class FileStorageHelper {

    /** Full path of the named file in the app's own files folder. */
    public static String getPath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }
}
