/*
 * Shows an AlertDialog with the camera_error text and an OK button whose null listener only
 * dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * Tells the user that the camera failed.
 */
public class ErrorDialogHelper {

    public static void showCameraError(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.camera_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
