/*
 * Mirrors ActivityCameraNewTest for HKActivityCameraNew, reached from MainActivity's camera
 * button, where the same features sit behind other view ids. start keeps the ActivityController so
 * a test can pause and resume the screen after the editor opens. cameraSees and the
 * CameraTestSupport checks work as in the other screen's tests. tearDown clears the JPEG property
 * so later tests never see it.
 */
package com.brinedor.starcamera.camera;

import static com.brinedor.starcamera.camera.CameraTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileStorageHelper;
import unnamed.ImageSaver;

/** What the camera screen does, opened by the home screen's camera button. */
@RunWith(RobolectricTestRunner.class)
public class HKActivityCameraNewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<HKActivityCameraNew> controller;
    private HKActivityCameraNew activity;
    private CameraGLSurfaceView camera;

    private void start(String... permissions) {
        grant(permissions);
        // The screen is built from whatever Intent the home screen starts, so these tests also
        // cover that button's wiring.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.camera_button).performClick();
        controller = Robolectric.buildActivity(HKActivityCameraNew.class, shadowOf(home).getNextStartedActivity()).setup();
        activity = controller.get();
        // Here the camera view is at R.id.surface_container.
        camera = activity.findViewById(R.id.surface_container);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraGLSurfaceView.PHOTO_PROPERTY);
    }

    @Test
    public void shotsAreTurnedCutForOneToOneSavedAndEdited() throws Exception {
        cameraSees(tmp.getRoot());
        start(ALL);
        // bottom_center is the shutter.
        view(R.id.bottom_center).performClick();

        editorForShot(activity);
        // The back camera's 400x300 landscape frame is turned upright.
        Bitmap photo = ImageSaver.getInstance().getBitmap();
        // With the default ratio the upright frame keeps its whole 300x400 size; nothing is cut.
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
        assertTrue(new File(FileStorageHelper.getPath(activity, "origin.jpg")).length() > 0);

        // Back on the camera, a volume key shoots a 1:1 photo: the middle square.
        controller.pause().resume();
        view(R.id.filter_toggle_icon).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Waiting for the new editor Intent means the second photo is in ImageSaver before it is
        // read. The 1:1 cut of 300x400 is 300x300.
        awaitStarted(activity);
        photo = ImageSaver.getInstance().getBitmap();
        assertEquals(300, photo.getWidth());
        assertEquals(300, photo.getHeight());
    }

    @Test
    public void selfTimerCountsThreeSecondsThenShoots() throws Exception {
        start(ALL);
        // On this screen, shutter_icon sets the three-second timer and countdown_text shows it.
        view(R.id.shutter_icon).performClick();
        assertEquals("3", ((TextView) view(R.id.countdown_text)).getText().toString());
        view(R.id.bottom_center).performClick();

        // At 2.9 s nothing has started and the countdown is visible. The next 200 ms passes 3 s
        // and the editor opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HKProEditAdjustActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void longPressRecordsAClipForThePlayerDropsAShortOneAndAsksForPermission() throws Exception {
        start(ALL);
        view(R.id.bottom_center).performLongClick();
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD, camera.getCaptureState());
        // 600 ms of real time keeps the first clip above the half-second minimum, so it goes to
        // the player.
        Thread.sleep(600);
        view(R.id.bottom_center).performClick();

        File clip = playedClip(activity);

        // A clip under half a second (named a second later) is removed and not played.
        Thread.sleep(1000);
        view(R.id.bottom_center).performLongClick();
        view(R.id.bottom_center).performClick();
        assertEquals(activity.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD, camera.getCaptureState());
        final File dir = clip.getParentFile();
        // The folder ends with exactly one file, the first clip. The short one is removed, and no
        // player is started for it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.list().length == 1;
            }
        });
        assertTrue(clip.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Permissions granted earlier in this test stay granted, so RECORD_AUDIO has to be denied
        // explicitly. A fresh screen with only CAMERA then asks with request code 245 on a long
        // press.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start(Manifest.permission.CAMERA);
        view(R.id.bottom_center).performLongClick();
        assertEquals(245, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void stripSwipeAndSliderSetTheLiveFilter() {
        start(ALL);
        assertEquals(BEAUTYCAM_FILTER_TYPE.COOL, camera.getFilterType());
        view(R.id.bottom_left).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.filter_list_view)).getChildAt(0);
        strip.getChildAt(1).performClick();
        assertEquals(BEAUTYCAM_FILTER_TYPE.WARM, camera.getFilterType());
        swipeLeft(camera);
        assertEquals(BEAUTYCAM_FILTER_TYPE.COOL, camera.getFilterType());
        ((SeekBar) view(R.id.filter_adjust_seekbar)).setProgress(40);
        assertEquals(0.4f, camera.getFilterLevel(), 1e-6);
    }

    @Test
    public void textureSetsTheBlendAndOrClearsIt() {
        start(ALL);
        // bottom_far opens the texture row, the first child of the scroll view. Its second entry
        // sets a blend bitmap at ratio 0.7, and its first entry clears it.
        view(R.id.bottom_far).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.custom_filter_scrollview)).getChildAt(0);
        assertTrue(row.getChildAt(1).getPaddingLeft() > 0 && row.getChildAt(1).getPaddingRight() > 0); // names apart
        row.getChildAt(1).performClick();
        assertNotNull(camera.getScreenBlendBitmap());
        assertEquals(0.7f, camera.getScreenBlendRatio(), 1e-6);
        row.getChildAt(0).performClick();
        assertNull(camera.getScreenBlendBitmap());
    }

    @Test
    public void switchFlashRatioDateAndOverlayChangeTheCamera() {
        start(ALL);
        // Here the controls sit behind these ids: watermark_icon_left flips the camera,
        // watermark_icon_right steps the flash, filter_toggle_icon sets 1:1, photovideoswitch
        // hides the date stamp, and filter_ratio_icon shows the touch overlay.
        view(R.id.watermark_icon_left).performClick();
        assertTrue(camera.isFrontFacing());
        // flashModes has to run after the flip, because it sets modes on whichever camera is open
        // at the time.
        flashModes(camera);
        ImageView flash = (ImageView) view(R.id.watermark_icon_right);
        flash.performClick();
        assertEquals("off", camera.getCamera().getParameters().getFlashMode());
        flash.performClick();
        assertEquals("on", camera.getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

        view(R.id.filter_toggle_icon).performClick();
        assertEquals(EnumPreviewRatio.Ratio_one2one, camera.getPreviewRatio());
        assertEquals(camera.mVideoHeight, camera.mVideoWidth);
        assertEquals(R.drawable.btn_flip_on, shadowOf(((ImageView) view(R.id.watermark_icon_left)).getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, view(R.id.main_watermark_time).getVisibility());
        view(R.id.photovideoswitch).performClick();
        assertEquals(View.GONE, view(R.id.main_watermark_time).getVisibility());

        view(R.id.filter_ratio_icon).performClick();
        assertEquals(View.VISIBLE, view(R.id.touchoverlay_layout).getVisibility());
    }

    @Test
    public void galleryPickOpensTheEditorWithTheUri() {
        start(ALL);
        // bottom_right opens the gallery picker.
        view(R.id.bottom_right).performClick();
        pickedPhotoOpensTheEditor(activity);
    }

    @Test
    public void tipShowsOnceAndBackClosesThePanelThenTheScreen() {
        start(ALL);
        // The tip shows on the first start and is a later child than preview_container, so it is
        // drawn on top.
        assertEquals(View.VISIBLE, view(R.id.record_tips_layout).getVisibility());
        ViewGroup screen = (ViewGroup) view(R.id.preview_container).getParent(); // drawn over the bottom bar
        assertTrue(screen.indexOfChild(view(R.id.record_tips_layout)) > screen.indexOfChild(view(R.id.preview_container)));
        HKActivityCameraNew first = activity;
        // A second start finds the tip gone, so it is shown only once across screens.
        start(ALL);
        assertEquals(View.GONE, view(R.id.record_tips_layout).getVisibility());

        first.findViewById(R.id.bottom_left).performClick();
        // The first back press only closes the filter panel, which is INVISIBLE after 400 ms here,
        // and the screen stays open. The second back press finishes it.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.filter_panel).getVisibility());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }
}
