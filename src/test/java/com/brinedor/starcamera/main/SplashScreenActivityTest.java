/*
 * Drives SplashScreenActivity through three launches on one shared application. A launcher start
 * must open MainActivity just after the splash delay and then finish. A share start, ACTION_SEND
 * with an image stream, must start nothing within 3 s and stay open. After a second launcher
 * start, exactly one shortcut-install broadcast may have been sent.
 */
package com.brinedor.starcamera.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.brinedor.starcamera.camera.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launchAsksForTheShortcutOnceAndOpensHomeAfterTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Nothing has started at 1400 ms, and 100 ms more starts MainActivity, which pins the
        // splash delay to more than 1400 ms and at most 1500 ms.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));
        SplashScreenActivity shared = Robolectric.buildActivity(SplashScreenActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(shared).getNextStartedActivity());
        assertFalse(shared.isFinishing());

        // The count covers all three launches, because broadcasts are recorded on the shared
        // application. A total of 1 shows that the repeat launch did not ask again.
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        long shortcuts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
        assertEquals(1, shortcuts);
    }
}
