/*
 * Builds the path of the recordings folder under the public Movies directory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;

/**
 * The folder recorded videos go to: Movies/&lt;app name&gt; on external storage, made when missing.
 */
public class RecordDirProvider {

    public static File getRecordDir(Context context) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES),
                context.getString(R.string.app_name));
        // The result of mkdirs is ignored. The folder is returned whether it already existed, was
        // just created, or could not be made.
        dir.mkdirs();
        return dir;
    }
}
