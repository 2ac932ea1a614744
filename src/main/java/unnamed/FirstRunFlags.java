/*
 * Thin wrappers over PrefsHelper for first-run flags and the recent share target. The string read
 * needs InstaCameraApplication.appContext to be set already.
 */
package unnamed;

import com.brinedor.starcamera.application.InstaCameraApplication;

/**
 * Flags that are true until something has been done once, and the last share target. Kept with
 * the other settings.
 */
public class FirstRunFlags {

    /**
     * These keys are the names the values are stored under, so renaming one loses what was stored.
     */
    public static final String KEY_LOG_PREVIEW_RATIO = "first_log_preview_ratio";
    public static final String RECENT_SHARE_KEY = "recent_share";

    public static boolean getBoolean(String key, boolean defValue) {
        return PrefsHelper.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        PrefsHelper.putBoolean(key, value);
    }

    public static String getString(String key, String defValue) {
        return PrefsHelper.getString(key, InstaCameraApplication.appContext, defValue);
    }
}
