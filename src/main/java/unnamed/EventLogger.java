/*
 * Turns events and feature openings and results into one-line messages logged at info level under
 * the EventLogger tag, in the same formats DebugLogger uses.
 */
package unnamed;

import android.util.Log;

/**
 * Event reports, written to the log.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    public static void logEvent(String event, String key, String value) {
        Log.i(TAG, event + " " + key + "=" + value);
    }

    public static void logFeatureOpened(String feature) {
        Log.i(TAG, "opened " + feature);
    }

    public static void logFeatureResult(String feature) {
        Log.i(TAG, "result " + feature);
    }
}
