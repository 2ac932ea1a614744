/*
 * Drives ActivityCameraNew under Robolectric. Each test grants permissions, starts the screen with
 * its own Intent and taps views by id. It then checks the CameraGLSurfaceView at
 * R.id.camera_surface, the Intents the screen starts and the files it writes. Shared steps come
 * from CameraTestSupport: granting, giving the camera a JPEG to deliver, waiting for worker
 * threads, and checking the editor or player Intent. Tests that shoot photos call cameraSees
 * first, and tearDown clears that property so it never reaches the next test.
 */
package com.brinedor.starcamera.camera;

import static com.brinedor.starcamera.camera.CameraTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.fotoproedit.activity.HKProEditAdjustActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumPreviewRatio;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileStorageHelper;
import unnamed.ImageSaver;
import unnamed.RecordDirProvider;

/** What the second camera screen does, started by an Intent of its own. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCameraNewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityCameraNew activity;
    private CameraGLSurfaceView camera;

    /**
     * Permissions are granted before the activity is built, so anything the screen checks during
     * setup already sees them. Calling start again replaces activity and camera with a fresh
     * screen, and galleryTipAndBack relies on that.
     */
    private void start(String... permissions) {
        grant(permissions);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCameraNew.class);
        activity = Robolectric.buildActivity(ActivityCameraNew.class, intent).setup().get();
        camera = activity.findViewById(R.id.camera_surface);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads the drawable resource id the ImageView was created from, so icon assertions compare
     * resource ids instead of pixels.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void tearDown() {
        // cameraSees sets a JVM-wide system property, which would otherwise stay set for every
        // later test in the run.
        System.clearProperty(CameraGLSurfaceView.PHOTO_PROPERTY);
    }

    @Test
    public void shutterShotIsTurnedCroppedSavedAndEdited() throws Exception {
        cameraSees(tmp.getRoot());
        start(ALL);
        // The aspect tap switches to 1:1, as switchFlashAndRatioChangeTheCameraAndIcons shows. The
        // 400x300 frame turned upright is 300x400, and cutting its middle square leaves 300x300.
        view(R.id.aspect).performClick();
        view(R.id.camera_take).performClick();

        // Waiting for the editor Intent gives the capture time to finish before ImageSaver is
        // read.
        editorForShot(activity);
        // The 400x300 frame is turned upright and cut to the middle square.
        Bitmap photo = ImageSaver.getInstance().getBitmap();
        assertEquals(300, photo.getWidth());
        assertEquals(300, photo.getHeight());
        assertTrue(new File(FileStorageHelper.getPath(activity, "origin.jpg")).length() > 0);
    }

    @Test
    public void fullScreenShotIsCutToTheScreenShape() throws Exception {
        cameraSees(tmp.getRoot());
        start(ALL);
        // The full-screen ratio is set on the view directly. Upright, the frame is 300x400; the
        // height stays 400 and the width follows the screen shape. For example, a 480x800 screen
        // gives 400*480/800 = 240, with the same integer division as the assertion.
        camera.setPreviewRatio(EnumPreviewRatio.Ratio_fullscreen);
        view(R.id.camera_take).performClick();

        awaitStarted(activity);
        Bitmap photo = ImageSaver.getInstance().getBitmap();
        View screen = activity.getWindow().getDecorView();
        assertEquals(400, photo.getHeight());
        assertEquals(400 * screen.getWidth() / screen.getHeight(), photo.getWidth());
    }

    @Test
    public void selfTimerCountsThreeSecondsThenShoots() throws Exception {
        start(ALL);
        // One tap on the timer sets a three-second countdown, shown as "3" with the auto-on icon.
        view(R.id.timer).performClick();
        assertEquals("3", ((TextView) view(R.id.pano_capture_indicator)).getText().toString());
        assertEquals(R.drawable.btn_auto_on, icon(R.id.timer));
        view(R.id.camera_take).performClick();

        // At 2.9 s nothing has been started yet and the progress bar is showing. The next 200 ms
        // passes the 3 s mark, so the shot fires and the editor opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, view(R.id.count_down_progressbar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HKProEditAdjustActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void longPressRecordsAClipThatThePlayerGets() throws Exception {
        start(ALL);
        // The long press starts continuous recording. The 600 ms are slept in real time so the
        // clip passes the half-second minimum checked in the next test, and the following tap
        // stops it.
        view(R.id.camera_take).performLongClick();
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD, camera.getCaptureState());
        Thread.sleep(600);
        view(R.id.camera_take).performClick();

        playedClip(activity);
    }

    @Test
    public void noPermissionAsksAndAClipUnderHalfASecondIsDropped() throws Exception {
        // Only CAMERA is granted, so the long press asks for the missing permissions with request
        // code 245 instead of recording.
        start(Manifest.permission.CAMERA);
        view(R.id.camera_take).performLongClick();
        assertEquals(245, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With everything granted, an immediate long press and tap make a clip under half a
        // second. A toast reports it as too short and the state goes back to prepare. await polls
        // until the record folder is empty, since the removal is only seen after the looper and
        // other threads have run.
        grant(ALL);
        view(R.id.camera_take).performLongClick();
        view(R.id.camera_take).performClick();
        assertEquals(activity.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD, camera.getCaptureState());
        final File dir = RecordDirProvider.getRecordDir(activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.list().length == 0;
            }
        });
    }

    @Test
    public void stripSwipeAndSliderSetTheLiveFilter() {
        start(ALL);
        // COOL is the filter on start. Tapping the second strip entry picks WARM, and a left swipe
        // on the preview goes back to COOL. Slider progress 40 becomes level 0.4 and the label
        // "40".
        assertEquals(BEAUTYCAM_FILTER_TYPE.COOL, camera.getFilterType());
        view(R.id.filter).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.filter_list)).getChildAt(0);
        strip.getChildAt(1).performClick();
        assertEquals(BEAUTYCAM_FILTER_TYPE.WARM, camera.getFilterType());
        swipeLeft(camera);
        assertEquals(BEAUTYCAM_FILTER_TYPE.COOL, camera.getFilterType());
        ((SeekBar) view(R.id.filter_seekbar)).setProgress(40);
        assertEquals(0.4f, camera.getFilterLevel(), 1e-6);
        assertEquals("40", ((TextView) view(R.id.seekbar_value)).getText().toString());
    }

    @Test
    public void switchFlashAndRatioChangeTheCameraAndIcons() {
        start(ALL);
        view(R.id.camera_flip).performClick();
        assertTrue(camera.isFrontFacing());
        // flashModes gives the camera's parameters a list of supported modes, so the flash button
        // has modes to step through: the first tap gives off, the second on.
        flashModes(camera);
        view(R.id.camera_flash).performClick();
        assertEquals("off", camera.getCamera().getParameters().getFlashMode());
        view(R.id.camera_flash).performClick();
        assertEquals("on", camera.getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.btn_flash_on, icon(R.id.camera_flash));

        // After the 1:1 switch, the video size is square and the icons change. The flash icon is
        // now btn_flashon, a different drawable from the btn_flash_on checked just above.
        view(R.id.aspect).performClick();
        assertEquals(EnumPreviewRatio.Ratio_one2one, camera.getPreviewRatio());
        assertEquals(camera.mVideoHeight, camera.mVideoWidth);
        assertEquals(R.drawable.btn_flashon, icon(R.id.camera_flash));
        assertEquals(R.drawable.btn_timer_off, icon(R.id.timer));
        assertEquals(R.drawable.btn_flip_on, icon(R.id.camera_flip));
    }

    @Test
    public void galleryTipAndBack() {
        start(ALL);
        assertEquals(View.VISIBLE, view(R.id.prompt).getVisibility());
        // The tip is a later child than bottom_mask in the same parent, so it is drawn on top of
        // it.
        ViewGroup screen = (ViewGroup) view(R.id.bottom_mask).getParent(); // drawn over the bottom bar
        assertTrue(screen.indexOfChild(view(R.id.prompt)) > screen.indexOfChild(view(R.id.bottom_mask)));
        // Tapping the gallery hides the tip and starts the picker checked by
        // pickedPhotoOpensTheEditor.
        view(R.id.picker).performClick();
        assertEquals(View.GONE, view(R.id.prompt).getVisibility());
        pickedPhotoOpensTheEditor(activity);

        // The first screen is kept. A second start finds the tip already gone, so its dismissal
        // outlives the screen that showed it.
        ActivityCameraNew first = activity;
        start(ALL);
        assertEquals(View.GONE, view(R.id.prompt).getVisibility());
        first.findViewById(R.id.filter).performClick();
        // The first back press only closes the filter panel opened just before, which is INVISIBLE
        // after 200 ms, and leaves the screen open. The second back press finishes it.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.filter_panel).getVisibility());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }
}
