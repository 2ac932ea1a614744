/*
 * Robolectric tests for ActivityMediaPlayerTest, the screen that plays a recorded clip. Each test
 * writes a small file under DCIM/Camcorder and opens the screen with its path and size. The tests
 * then check playback and the fading hint, deletion with confirmation, the share bar and share
 * strip intents, and the home and close buttons. Installed apps, MediaStore and dialogs are faked
 * or read through Robolectric shadows.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brinedor.starcamera.camera.MainActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    /** FileProvider keeps the folders of an earlier test's application unless its cache is emptied. */
    @Before
    public void recordVideo() throws Exception {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camcorder/clip.mp4");
        video.getParentFile().mkdirs();
        // The file must exist so the delete test can see it removed.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    private ActivityMediaPlayerTest open() {
        Intent intent = new Intent(app, ActivityMediaPlayerTest.class)
                .putExtra("movie_name", video.getPath()).putExtra("video_width", 480).putExtra("video_height", 640);
        // setup drives the activity through create, start, resume and visible, so its views exist
        // and are attached.
        return Robolectric.buildActivity(ActivityMediaPlayerTest.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoAndFlashesTheHint() {
        ActivityMediaPlayerTest player = open();
        // The VideoView is the first child of the container, not the container itself.
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(R.id.video_player_test)).getChildAt(0);
        assertEquals(Uri.fromFile(video).toString(), shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        View hint = player.findViewById(R.id.hint_layer);
        float[] shown = {0};
        // A pre-draw listener samples the hint's alpha on each frame while it is visible and keeps
        // the highest value seen. This is needed because the fade has finished by the time the
        // looper stops.
        hint.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (hint.getVisibility() == View.VISIBLE) shown[0] = Math.max(shown[0], hint.getAlpha());
            return true;
        });
        // Advances the main looper's clock by 3 seconds so that all posted hint work runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The hint must have reached full opacity at some frame and end up invisible rather than
        // gone.
        assertEquals(1f, shown[0], 0f);
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheVideoOnlyOnYes() {
        // A stub MediaStore provider reports one row removed for any delete. The screen's delete
        // call therefore succeeds and is recorded by the shadow resolver.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 1; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ActivityMediaPlayerTest player = open();
        player.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Answering no closes the dialog and leaves the file in place.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());

        player.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(video.exists());
        // Only one delete is expected, so index 0 is the yes answer's statement, and its selection
        // args carry the file path.
        ShadowContentResolver.DeleteStatement dropped = shadowOf(app.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.AUTHORITY, dropped.getUri().getAuthority());
        assertArrayEquals(new String[]{video.getPath()}, dropped.getSelectionArgs());
        // After deleting, the screen finishes itself.
        assertTrue(player.isFinishing());
    }

    private void assertSharedTo(ActivityMediaPlayerTest player, String pkg) {
        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals(pkg, send.getPackage());
        // getNextStartedActivity consumes the intent, so each call checks the one started by the
        // latest click. The stream must be a content Uri, not a file Uri.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void shareBarButtonsStripAndSystemShareSendTheVideo() {
        // btn_bar_share targets the same package as btn_instagram.
        String[][] buttons = {{"btn_wx", "com.tencent.mm"}, {"btn_qq", "com.tencent.mobileqq"},
                {"btn_facebook", "com.facebook.katana"}, {"btn_instagram", "com.instagram.android"},
                {"btn_line", "jp.naver.line.android"}, {"btn_bar_share", "com.instagram.android"}};
        String[][] strip = {{"SHARE_INSTAGRAM", "com.instagram.android"}, {"SHARE_TALK", "com.kakao.talk"},
                {"SHARE_LINE", "jp.naver.line.android"}, {"SHARE_TWITTER", "com.twitter.android"},
                {"SHARE_FB", "com.facebook.katana"}, {"SHARE_TUMBLR", "com.tumblr"}, {"SHARE_SINA", "com.sina.weibo"},
                {"SHARE_FB_MESSAGE", "com.facebook.orca"}};
        // Every target package is installed on the shadow package manager so the screen's install
        // checks pass.
        for (String[] target : buttons) install(target[1]);
        for (String[] target : strip) install(target[1]);
        ActivityMediaPlayerTest player = open();
        // Runs work posted during startup before the share bar is used.
        ShadowLooper.idleMainLooper();
        View bar = player.findViewById(R.id.share_bar);
        player.findViewById(R.id.btn_share).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        player.findViewById(R.id.btn_cancel).performClick();
        // Hiding involves posted work, so the clock advances one second before GONE is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());

        for (String[] target : buttons) {
            // Buttons are found by their resource name through getIdentifier.
            player.findViewById(player.getResources().getIdentifier(target[0], "id", player.getPackageName())).performClick();
            assertSharedTo(player, target[1]);
        }
        // By this point the shares have shown a progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        View stripView = player.findViewById(R.id.share_scroll_view);
        for (String[] target : strip) {
            // Strip entries are matched by their view tag rather than by an id.
            stripView.findViewWithTag(target[0]).performClick();
            assertSharedTo(player, target[1]);
        }
        // Removing the package makes the same button start nothing, which exercises the install
        // check.
        shadowOf(app.getPackageManager()).deletePackage("jp.naver.line.android");
        player.findViewById(R.id.btn_line).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());

        player.findViewById(R.id.btn_system_share).performClick();
        // System share wraps the send intent in a chooser, and the inner intent must still carry a
        // content Uri.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void homeOpensMainOnTopAndCloseFinishes() {
        ActivityMediaPlayerTest player = open();
        player.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The mask tests only the CLEAR_TOP bit; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        player.findViewById(R.id.btn_close).performClick();
        assertTrue(player.isFinishing());
    }
}
