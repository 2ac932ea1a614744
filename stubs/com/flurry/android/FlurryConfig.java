// Replacement for Flurry's remote config (a config server): fetchConfig reads key/values from the
// local properties file named by the system property "flurry.config" and calls the listeners on
// the main thread as the server would; no file -> onFetchError. getString answers from the values
// last activated.
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FlurryConfig {
    private static final FlurryConfig instance = new FlurryConfig();
    private final List<FlurryConfigListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Properties fetched = new Properties();
    private Properties active = new Properties();

    public static FlurryConfig getInstance() {
        return instance;
    }

    public void registerListener(FlurryConfigListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(FlurryConfigListener listener) {
        listeners.remove(listener);
    }

    public void fetchConfig() {
        final Properties values = new Properties();
        boolean ok;
        // Reads a local file on the calling thread, whereas Flurry's own fetch goes to its server.
        try (InputStream in = new FileInputStream(System.getProperty("flurry.config", ""))) {
            values.load(in);
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        final boolean success = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onFetchNoChange is never called here, unlike Flurry, which reports an unchanged
                // config that way.
                for (FlurryConfigListener l : new ArrayList<>(listeners)) {
                    if (!success) {
                        l.onFetchError(false);
                    } else {
                        fetched = values;
                        l.onFetchSuccess();
                    }
                }
            }
        });
    }

    public boolean activateConfig() {
        if (active == fetched) {
            return false;
        }
        active = fetched;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (FlurryConfigListener l : new ArrayList<>(listeners)) {
                    l.onActivateComplete(false);
                }
            }
        });
        return true;
    }

    public String getString(String key, String defaultValue) {
        return active.getProperty(key, defaultValue);
    }
}
