/*
 * Exercises CameraImageHandlerView hosted in a plain Activity in three areas: template drawing and
 * saving of a photo, playback and deletion of a video, and routing of the share panel. Every
 * listener callback appends a short string to calls, so each test checks both which callbacks
 * fired and their order by comparing the list's text. JUnit builds a new test instance per method,
 * so each test gets a fresh host, view, listener and list.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.starcamera.commonview.EnumState.ShareState;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheDirs;
import unnamed.TemplateManager;

@RunWith(RobolectricTestRunner.class)
public class CameraImageHandlerViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Entries are the share state plus whether the Uri's file exists or the bitmap is non-null,
     * the video path, "ok" with the bitmap check, or "close".
     */
    private final List<String> calls = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The view is built with null attributes and only attached to the host where a test calls
     * setContentView.
     */
    private final CameraImageHandlerView view = new CameraImageHandlerView(host, null);

    {
        view.setLisenter(new CameraImageHandlerView.HandleListener() {
            public void onShareUri(ShareState state, Uri uri) { calls.add(state + " " + new File(uri.getPath()).exists()); }
            public void onShareBitmap(ShareState state, Bitmap bmp) { calls.add(state + " " + (bmp != null)); }
            public void onShareVideo(ShareState state, String path) { calls.add(state + " " + path); }
            public void onClose() { calls.add("close"); }
            public void onResultConfirmed(Bitmap bmp) { calls.add("ok " + (bmp != null)); }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A 40x40 all-red bitmap with template 0. After it is attached, 10 ms of looper time runs the
     * work the view posted.
     */
    private void showPhoto() {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ArrayList<Bitmap> photos = new ArrayList<>();
        photos.add(photo);
        view.setTemplateAndBmp(photos, TemplateManager.getInstance().getTemplateById(0));
        host.setContentView(view);
        idle(10);
    }

    /** What the template view draws (legacy canvases record the draw calls, not pixels). */
    private ShadowCanvas drawTemplate() {
        // A Canvas without a bitmap is enough, because the shadow records the draw calls.
        Canvas canvas = new Canvas();
        view.findViewById(R.id.templateview).draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void templateTakesBorderAndCornersAndSaves() throws Exception {
        // This save runs before any photo is set. The final check, that exactly one path was
        // scanned, shows it stores nothing; the 200 ms sleep gives any work it starts time to
        // appear.
        view.findViewById(R.id.btn_save).performClick();
        Thread.sleep(200);

        showPhoto();
        ShadowCanvas drawn = drawTemplate();
        // With one photo, one path is drawn. Its paint's shader holds the red bitmap, read at the
        // centre pixel (20,20), and it has no path effect.
        assertEquals(1, drawn.getPathPaintHistoryCount());
        Paint photo = drawn.getDrawnPathPaint(0);
        assertEquals(Color.RED, ReflectionHelpers.<Bitmap>getField(photo.getShader(), "mBitmap").getPixel(20, 20));
        assertNull(photo.getPathEffect());
        // The radius button adds a CornerPathEffect to the photo path.
        view.findViewById(R.id.btn_radius).performClick();
        drawn = drawTemplate();
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertTrue(drawn.getDrawnPathPaint(0).getPathEffect() instanceof CornerPathEffect);
        // The flip button adds a second path: a white band whose stroke is 2*3 dp in pixels, for
        // example 6 px at density 1, within 1 px.
        view.findViewById(R.id.btn_flip).performClick();
        Paint band = drawTemplate().getDrawnPathPaint(1);
        assertEquals(Color.WHITE, band.getColor());
        assertEquals(2 * 3 * host.getResources().getDisplayMetrics().density, band.getStrokeWidth(), 1f);

        view.findViewById(R.id.btn_save).performClick();
        // Polls for up to 100 x 20 ms, about 2 s of real time, because the save completes
        // asynchronously and reports to the media scanner when done.
        for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(20);
        }
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(CacheDirs.getStorePath()), saved.getParentFile());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void videoPlaysAndIsDeletedAfterTheDialog() throws Exception {
        // An empty file is enough because ShadowVideoView records the path and play state without
        // decoding anything.
        File video = tmp.newFile("clip.mp4");
        host.setContentView(view);
        view.setVideoView(video.getAbsolutePath());
        view.startPlayVideo();
        ShadowVideoView player = shadowOf(view.mVideoPlayer);
        assertEquals(video.getAbsolutePath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // In video mode the flip button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.btn_flip).getVisibility());

        // Share opens the panel, and a touch on the player closes it again; after 500 ms of
        // animation it is INVISIBLE.
        view.findViewById(R.id.btn_share).performClick();
        long t = SystemClock.uptimeMillis();
        view.mVideoPlayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(500);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.continue_viewer_frame_bar_share).getVisibility());

        // In video mode, save asks through a dialog. Its positive button deletes the file and
        // calls only onClose, and "[close]" shows the earlier share tap sent no share callback.
        view.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(video.exists());
        assertEquals("[close]", calls.toString());
    }

    @Test
    public void sharePanelSlotsAndBackReachListener() {
        showPhoto();
        view.findViewById(R.id.btn_share).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.continue_viewer_frame_bar_share).getVisibility());
        // Six slots: four numbered ones, "more" and recent. With a photo set, each sends a share
        // callback whose bitmap or file is present. Recent repeats the state of the second slot.
        for (int id : new int[]{R.id.camhandle_share_1, R.id.camhandle_share_2, R.id.camhandle_share_3,
                R.id.camhandle_share_4, R.id.camhandle_share_more, R.id.btn_rencent}) {
            view.findViewById(id).performClick();
        }
        view.findViewById(R.id.camhandle_share_back).performClick();
        idle(500);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.continue_viewer_frame_bar_share).getVisibility());
        // The three-capture flag is set before the result button, whose callback gets a non-null
        // bitmap. Back then sends onClose.
        view.setIsThreeCapture(true);
        view.findViewById(R.id.btn_result_ok).performClick();
        view.findViewById(R.id.btn_back).performClick();
        assertEquals("[FACEBOOK true, INSTAGRAM true, TWITTER true, LINE true, MORE true, INSTAGRAM true, ok true, close]",
                calls.toString());
    }
}
