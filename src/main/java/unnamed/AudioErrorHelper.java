/*
 * Shows a message-only dialog with a single OK button that runs the given listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * Tells the user that the microphone cannot be used, so no video can be recorded.
 */
public class AudioErrorHelper {

    public static void showAudioUnavailable(Activity activity, DialogInterface.OnClickListener listener) {
        // Built on the activity, so the activity must still be showing; back dismisses it without
        // calling the listener.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.audio_unavailable)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
