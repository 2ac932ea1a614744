/*
 * Static getters and setters over the default SharedPreferences, one pair per value type. Writes
 * use apply, which updates memory at once and saves to disk in the background. A read right after
 * a put therefore sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.starcamera.application.InstaCameraApplication;

/**
 * The app's settings, kept in its default SharedPreferences. The members without a Context use
 * the application context.
 */
public class PrefsHelper {

    public static final String FILTER_NAME_KEY = "filter_state_filterName";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs() {
        // InstaCameraApplication.appContext must be set before any of the methods that take no
        // Context is called.
        return prefs(InstaCameraApplication.appContext);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Reading a key that was stored as another type throws ClassCastException.
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The string and float calls take a Context instead. Any context of the app reaches the same
     * default preferences.
     */
    public static String getString(String key, Context context, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static float getFloat(String key, Context context, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putFloat(String key, Context context, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
