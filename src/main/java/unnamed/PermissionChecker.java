/*
 * Thin static wrappers over the support library's permission check and request.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. A request's answer comes back to the activity's
 * onRequestPermissionsResult with the same request code.
 */
public class PermissionChecker {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // The loop stops at the first permission not granted. An empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // The argument order differs from ActivityCompat's: here the request code comes before the
        // permissions.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
