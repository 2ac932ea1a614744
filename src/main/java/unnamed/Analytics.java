/*
 * Static helpers that only write info-level lines under the tag Analytics; nothing is sent
 * anywhere else.
 */
package unnamed;

import android.util.Log;

/**
 * Usage analytics, written to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logClick(String button) {
        Log.i(TAG, "click " + button);
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, String key, String value) {
        // Logged as "event key=value", for example "share target=QQ".
        Log.i(TAG, event + " " + key + "=" + value);
    }

    public static void trackAdjustClick(String adjust) {
        Log.i(TAG, "adjust click " + adjust);
    }

    public static void trackAdjustUsed(String adjust) {
        Log.i(TAG, "adjust used " + adjust);
    }
}
