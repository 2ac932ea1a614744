/*
 * Builds a one-line device description from Build fields, and reads the app's version name,
 * returning an empty string when the lookup throws.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
