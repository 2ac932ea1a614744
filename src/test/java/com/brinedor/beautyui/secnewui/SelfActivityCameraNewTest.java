/*
 * Drives the selfie camera screen under Robolectric through its buttons and touch events, then
 * checks the camera view's state, the stored filter, toasts, permission requests and started
 * activities. Every test begins with start(), which grants permissions, builds the activity, finds
 * the camera view and drains the main looper. The helpers click views, send touch sequences either
 * to the camera view or to the whole window, and pump the main looper while the recorder and the
 * microphone test work on other threads. Their results only take effect once the looper runs what
 * those threads post.
 */
package com.brinedor.beautyui.secnewui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumCameraCaptureState;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumPreviewRatio;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;
import unnamed.PrefsHelper;
import unnamed.RecordDirProvider;

@RunWith(RobolectricTestRunner.class)
public class SelfActivityCameraNewTest {

    /**
     * Shadow of the main looper; every helper drains it after acting, because posted UI updates
     * run only when the test idles it.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private SelfActivityCameraNew activity;
    private BeautyCameraGLSurfaceView cameraView;

    @Before
    public void start() {
        // Permissions are granted before the activity is built so setup sees them granted; one
        // test later denies audio to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible, so the camera view
        // exists when it is looked up.
        activity = Robolectric.buildActivity(SelfActivityCameraNew.class).setup().get();
        cameraView = activity.findViewById(R.id.camera_surface_view);
        main.idle();
    }

    /** Lets the main thread run what other threads (microphone test, recorder) post, until done. */
    private void waitFor(Done done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; it returns quietly when the condition
        // never holds, so the caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.done(); i++) {
            Thread.sleep(10);
            main.idle();
        }
    }

    /**
     * Condition that waitFor polls; each call site supplies it as an anonymous class.
     */
    interface Done {
        boolean done();
    }

    private void waitForMicrophoneTest() throws InterruptedException {
        // Advances the clock a second, then sleeps while the looper has nothing queued, up to five
        // seconds, so that a message posted from another thread is waiting when the final idle
        // runs it.
        main.idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        main.idle();
    }

    private void swipeOrTap(float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Down, a move to the midpoint and up, 20 ms apart, in the camera view's own coordinates;
        // equal fromX and toX make a tap at (fromX, y), and the 400 ms idle lets delayed work
        // after the gesture run.
        cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        main.idleFor(Duration.ofMillis(400));
    }

    /** A tap on the screen where the view is shown. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre; for example, a 100 x 40 view placed at (20,
        // 300) is hit at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        // Dispatched to the decor view, unlike performClick, so the touch goes to whatever the
        // window hit-tests at that point, including anything drawn over the view.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        main.idle();
    }

    @Test
    public void recordsIntoRecordFolderAndOpensPlayer() throws Exception {
        // The microphone test's posted result is let through first, so that record starts from a
        // settled screen.
        waitForMicrophoneTest();
        final TextView time = activity.findViewById(R.id.tv_movie_time);
        click(R.id.button_continous_record);
        assertEquals(EnumCameraCaptureState.STATE_CONTINOUS_RECORD, cameraView.getCaptureState());
        assertEquals(View.VISIBLE, time.getVisibility());
        waitFor(new Done() {
            public boolean done() {
                return !time.getText().toString().equals("00:00");
            }
        });
        assertNotEquals("00:00", time.getText().toString()); // the timer ticked (its format string is blank)
        // While recording, the ratio button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.button_change_scale).getVisibility());

        // Gives the recorder more time before the stop; the next test shows that a stop right
        // after the start yields the too-short toast and no clip.
        Thread.sleep(600);
        click(R.id.button_continous_record);
        final ShadowActivity shadow = shadowOf(activity);
        // Stopping finishes the file on another thread, so the test polls until the player
        // activity has been started.
        waitFor(new Done() {
            public boolean done() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent player = shadow.getNextStartedActivity();
        assertEquals(ActivityMediaPlayerTest.class.getName(), player.getComponent().getClassName());
        // The clip path arrives in the "movie_name" extra; the clip must sit in the record folder
        // and be non-empty, and the timer is hidden again.
        File clip = new File(player.getStringExtra("movie_name"));
        assertEquals(RecordDirProvider.getRecordDir(activity), clip.getParentFile());
        assertTrue(clip.length() > 0);
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void shortClipIsDeletedAndWithoutPermissionHostAsks() throws Exception {
        waitForMicrophoneTest();
        // Start and stop with no time between them give the too-short toast.
        click(R.id.button_continous_record);
        click(R.id.button_continous_record);
        assertEquals(activity.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        // The view returns to the prepare state once the short clip has been dropped; no file is
        // left and no player is opened.
        waitFor(new Done() {
            public boolean done() {
                return cameraView.getCaptureState() == EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD;
            }
        });
        assertEquals(0, RecordDirProvider.getRecordDir(activity).list().length);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // With audio denied, pressing record asks for permissions instead of recording: the
        // request carries code 245 with audio second in the array, and the state stays at prepare.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.button_continous_record);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(245, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[1]);
        assertEquals(EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD, cameraView.getCaptureState());
    }

    @Test
    public void pickOrFlingSetsFilterAndRemembersIt() {
        ViewGroup filters = activity.findViewById(R.id.video_filter_container);
        // The item row is the first child of the container's second child; item 1 sets WARM at
        // level 0.8 and stores its display name under FILTER_NAME_KEY.
        ViewGroup items = (ViewGroup) ((ViewGroup) filters.getChildAt(1)).getChildAt(0);
        items.getChildAt(1).performClick();
        assertEquals(BEAUTYCAM_FILTER_TYPE.WARM, cameraView.getFilterType());
        assertEquals(0.8f, cameraView.getFilterLevel(), 0f);
        assertEquals(activity.getString(R.string.selfie_filter_warm),
                PrefsHelper.getString(PrefsHelper.FILTER_NAME_KEY, InstaCameraApplication.appContext, null));

        swipeOrTap(400, 200, 300); // right to left: the next filter
        assertEquals(BEAUTYCAM_FILTER_TYPE.COOL, cameraView.getFilterType());
        assertEquals(activity.getString(R.string.selfie_filter_cool),
                PrefsHelper.getString(PrefsHelper.FILTER_NAME_KEY, InstaCameraApplication.appContext, null));
        // Left to right goes back to the previous filter.
        swipeOrTap(200, 400, 300);
        assertEquals(BEAUTYCAM_FILTER_TYPE.WARM, cameraView.getFilterType());

        start(); // opened again: the camera starts with the remembered filter
        assertEquals(BEAUTYCAM_FILTER_TYPE.WARM, cameraView.getFilterType());
        assertEquals(0.8f, cameraView.getFilterLevel(), 0f);
    }

    @Test
    public void ratioFlashSwitchPanelAndFocus() {
        View scale = activity.findViewById(R.id.button_change_scale);
        EnumPreviewRatio before = cameraView.getPreviewRatio();
        click(R.id.button_change_scale);
        EnumPreviewRatio after = cameraView.getPreviewRatio();
        assertNotEquals(before, after);
        // The background follows the new ratio: btn_aspect_one for four-three, btn_aspect_four
        // otherwise.
        assertEquals(after == EnumPreviewRatio.Ratio_four2three ? R.drawable.btn_aspect_one : R.drawable.btn_aspect_four,
                shadowOf(scale.getBackground()).getCreatedFromResId());

        ImageView flash = activity.findViewById(R.id.btn_flash); // the camera's modes: auto, on, off
        BEAUTYCAM_FILTER_TYPE filter = cameraView.getFilterType();
        tap(flash); // through the screen, the filter panel open; "on" is the file's blank mode: nothing changes
        tap(flash);
        assertEquals(filter, cameraView.getFilterType());
        // After the two taps the mode is off, both on the button and in the camera parameters; a
        // direct click then moves it to auto.
        assertEquals(R.drawable.btn_noflash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals("off", cameraView.getCamera().getParameters().getFlashMode());
        click(R.id.btn_flash);
        assertEquals(R.drawable.btn_auto_onecut, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals("auto", cameraView.getCamera().getParameters().getFlashMode());

        // The front camera hides the flash button; a second click goes back to the rear camera.
        click(R.id.view_switchcam_use);
        assertTrue(cameraView.isFrontFacing());
        assertEquals(View.GONE, flash.getVisibility());
        click(R.id.view_switchcam_use);
        assertFalse(cameraView.isFrontFacing());

        View panel = activity.findViewById(R.id.filtertoolcontianer);
        // The first click hides the panel, after 400 ms of looper time for its animation; the
        // second shows it again.
        click(R.id.btn_showfilterbar);
        main.idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(R.id.btn_showfilterbar);
        assertEquals(View.VISIBLE, panel.getVisibility());

        Camera.Parameters params = cameraView.getCamera().getParameters(); // a camera without auto focus
        shadowOf(params).setSupportedFocusModes("fixed");
        cameraView.getCamera().setParameters(params);
        // A tap at (100, 200) on a camera without auto focus still shows the focus marker, with
        // its top at y 200.
        swipeOrTap(100, 100, 200);
        View focus = activity.findViewById(R.id.img_touch_focus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(200f, focus.getY(), 0f);
        assertEquals(View.INVISIBLE, panel.getVisibility()); // the tap also hides the filter panel
    }
}
