/*
 * Helpers shared by the two camera screen tests. grant and cameraSees prepare the device before a
 * screen starts. await and awaitStarted wait for work that finishes on the main looper or on other
 * threads. editorForShot, playedClip and pickedPhotoOpensTheEditor check the Intent a screen ends
 * with. flashModes and swipeLeft feed the camera view parameters and touch input.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.fotoproedit.activity.HKProEditAdjustActivity;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import org.robolectric.RuntimeEnvironment;

import unnamed.RecordDirProvider;

/** Input and waiting for the camera screens' tests. */
final class CameraTestSupport {

    /**
     * Everything needed to shoot, record and save. Tests grant a subset of it to reach the
     * permission request.
     */
    static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void grant(String... permissions) {
        // This only adds to the granted set and never revokes anything, which is why a test that
        // needs a refusal calls denyPermissions itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A landscape 400x300 JPEG for the camera to hand over. */
    static void cameraSees(File dir) throws Exception {
        // The 400x300 size is what the tests' expected sizes come from: 300x400 upright, 300x300
        // as a middle square. ImageIO writes it from the test JVM.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        File file = new File(dir, "seen.jpg");
        ImageIO.write(image, "jpg", file);
        System.setProperty(CameraGLSurfaceView.PHOTO_PROPERTY, file.getPath());
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (5 s at most). */
    static <T> T await(Callable<T> condition) throws Exception {
        // 250 rounds of idling the looper and sleeping 20 ms is about 5 s. The condition is
        // checked after each idle, so results posted to the main thread are visible.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value other than Boolean.FALSE ends the wait and is returned. A
            // Callable<Intent> yields the Intent, and a Callable<Boolean> yields TRUE.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Intent awaitStarted(final Activity activity) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                // getNextStartedActivity removes the Intent it returns, so after this wait the
                // same Intent cannot be read again from the shadow.
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /** The editor opened for a shot: the camera's filter id 10002, marked as from the camera. */
    static Intent editorForShot(Activity activity) throws Exception {
        Intent editor = awaitStarted(activity);
        assertEquals(HKProEditAdjustActivity.class.getName(), editor.getComponent().getClassName());
        // The defaults are chosen so a missing extra fails: 0 for the filter id here, false for
        // the camera flag, and true in pickedPhotoOpensTheEditor.
        assertEquals(10002, editor.getIntExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, 0));
        assertTrue(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, false));
        return editor;
    }

    /** The clip handed to the player: named for its time, in the record folder, not empty. */
    static File playedClip(Activity activity) throws Exception {
        Intent player = awaitStarted(activity);
        assertEquals(ActivityMediaPlayerTest.class.getName(), player.getComponent().getClassName());
        File clip = new File(player.getStringExtra("movie_name"));
        // "Palette-", then 8 digits, a dash, 6 digits and ".mp4". The name changes only once a
        // second, which is why the other test sleeps 1 s before a second clip.
        assertTrue(clip.getName().matches("Palette-\\d{8}-\\d{6}\\.mp4"));
        assertEquals(RecordDirProvider.getRecordDir(activity), clip.getParentFile());
        assertTrue(clip.length() > 0);
        return clip;
    }

    /** After a tap on the gallery button: the picker answers with a photo, which the editor gets. */
    static void pickedPhotoOpensTheEditor(Activity activity) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SinglePhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://media/7", editor.getStringExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI));
        assertFalse(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, true));
    }

    static void flashModes(CameraGLSurfaceView view) {
        Camera camera = view.getCamera();
        Camera.Parameters params = camera.getParameters();
        // The supported modes are set on the shadow of a parameters copy, then written back with
        // setParameters so the camera reports them.
        shadowOf(params).setSupportedFlashModes("auto", "off", "on", "torch");
        camera.setParameters(params);
    }

    /** A swipe from right to left over the view. */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // All three events share y=400. x goes 600, 450, 300 over 20 ms: 300 px to the left.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, 400, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 400, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(move);
        view.dispatchTouchEvent(up);
    }

    private CameraTestSupport() {
    }
}
