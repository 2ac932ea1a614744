/*
 * A static holder that attach fills with the Application; it keeps that one reference for the life
 * of the process.
 */
package unnamed;

import android.app.Application;

/**
 * Keeps the application from attachBaseContext on, before onCreate has run.
 */
public class BaseContextHelper {

    private static Application application;

    public static void attach(Application app) {
        application = app;
    }
}
