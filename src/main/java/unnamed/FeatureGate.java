/*
 * Reads boolean feature switches from the default SharedPreferences, returning defValue when a key
 * was never stored. The two constants are the shutter sound and auto save keys.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Switches for optional features, kept with the other settings.
 */
public class FeatureGate {

    public static final String KEY_SHUTTER_SOUND = "shutter_sound";
    public static final String KEY_AUTO_SAVE = "auto_save";

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
