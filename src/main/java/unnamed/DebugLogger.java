/*
 * Static helpers that turn events, feature openings and results, preview ratios and capture
 * sources into one-line messages under the DebugLogger tag. Errors are logged at error level and
 * everything else at debug level.
 */
package unnamed;

import android.util.Log;

import java.util.Map;

/**
 * Debug reports, written to the log.
 */
public class DebugLogger {

    private static final String TAG = "DebugLogger";

    public static void logEvent(String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }

    public static void logEvent(Map<String, String> params) {
        // String.valueOf prints a null map as "null" instead of throwing.
        Log.d(TAG, String.valueOf(params));
    }

    public static void logFeatureOpened(String feature) {
        Log.d(TAG, "opened " + feature);
    }

    public static void logFeatureResult(String feature) {
        Log.d(TAG, "result " + feature);
    }

    public static void logPreviewRatio(String real, String desired) {
        Log.d(TAG, "preview ratio " + real + ", desired " + desired);
    }

    public static void logCapture(String source) {
        Log.d(TAG, "photo from " + source);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
