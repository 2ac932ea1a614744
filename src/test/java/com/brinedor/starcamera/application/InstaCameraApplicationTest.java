/*
 * Checks that the application Robolectric starts registers itself as the shared instance and as
 * appContext. It also checks that onCreate turns the ActivityManager memory class into static size
 * flags. onCreate is called again after each change to the shadow's memory class, because the
 * flags are only set when it runs.
 */
package com.brinedor.starcamera.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstaCameraApplicationTest {

    @Test
    public void processStartSetsContextAndFollowsMemoryClass() {
        InstaCameraApplication app = (InstaCameraApplication) RuntimeEnvironment.getApplication();
        assertSame(app, InstaCameraApplication.getInstance());
        assertSame(app, InstaCameraApplication.appContext);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryClass(32);
        app.onCreate();
        // 32 MB counts as low RAM, 48 MB as neither low nor high, and 64 MB as high, so both
        // thresholds lie between these values.
        assertEquals(32, InstaCameraApplication.memoryClassMb);
        assertTrue(InstaCameraApplication.isLowRamDevice);
        assertFalse(InstaCameraApplication.isHighRamDevice);

        shadowOf(am).setMemoryClass(48);
        app.onCreate();
        assertFalse(InstaCameraApplication.isLowRamDevice);
        assertFalse(InstaCameraApplication.isHighRamDevice);

        shadowOf(am).setMemoryClass(64);
        app.onCreate();
        assertEquals(64, InstaCameraApplication.memoryClassMb);
        assertTrue(InstaCameraApplication.isHighRamDevice);
    }
}
