/*
 * setEnabled(true) must come before initialize; otherwise initialize stores nothing.
 */
package unnamed;

import android.content.Context;

/**
 * Process start-up hook: initializes with the application context only while enabled.
 */
public class AppInitializer {

    private static boolean enabled;
    private static Context context;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void initialize(Context ctx) {
        if (enabled) {
            // Keeps the application context, not the one passed in, so a passed Activity is not
            // held.
            context = ctx.getApplicationContext();
        }
    }
}
