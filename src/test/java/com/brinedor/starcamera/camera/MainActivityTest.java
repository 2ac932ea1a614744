/*
 * Robolectric tests that drive MainActivity, the home screen, through its views and callbacks and
 * check what follows: the screens it starts, the dialogs and toasts it shows, and the preferences
 * and logs it writes. Each test builds a fresh screen with open(), which runs the whole start-up
 * lifecycle and then drains work already posted to the main looper. Permission flows are simulated
 * by reading the last request from the shadow and calling onRequestPermissionsResult by hand.
 * Started intents come off the shadow's queue in order, so each getNextStartedActivity call
 * consumes one. The more-app tests pass a config file through a system property that is set before
 * the screen opens.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.fotoproedit.activity.HKProEditAdjustActivity;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceUtils;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives each test an empty directory for its config files and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The shared Application; its shadow records activities started from the application context,
     * which is where the more-app dialog's store intent and the granted permissions are found.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds, creates, starts and resumes a new MainActivity. Idling the main looper runs only the
     * tasks due now, so anything posted with a delay, such as the two-second overlay removal, is
     * still pending when this returns.
     */
    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void homeShowsTwoCardsScrubsTheTabBarFadesTheSplashAndFillsTheAds() {
        MainActivity activity = open();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Two children of the content frame: the inflated layout plus a second view that is
        // removed only after the looper clock is moved on two seconds at the end of this test.
        assertEquals(2, content.getChildCount());
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page's image must already have a drawable once setup has finished.
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.iv_main_view)).getDrawable());

        // Passing false for smoothScroll switches page at once, so the tab bar colour can be
        // checked straight away without running a scroll animation.
        pager.setCurrentItem(1, false);
        assertEquals(Color.parseColor("#FCFBF7"), ((ColorDrawable) activity.findViewById(R.id.tabbar).getBackground()).getColor());

        // The banner container holds exactly one ad view, and the native ad title has been filled
        // in during setup.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ll_banner_ads)).getChildCount());
        assertEquals("Ad: advertiser", ((TextView) activity.findViewById(R.id.native_ad_title)).getText().toString());
        // Moves the main looper clock forward two seconds so the delayed removal runs, leaving one
        // child.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void cameraAsksForItsPermissionsThenOpens() {
        MainActivity activity = open();
        // No permission is granted yet, so the click asks for permissions under request code 251
        // instead of opening the camera.
        activity.findViewById(R.id.camera_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(251, request.requestCode);
        // Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS intent;
        // taking it off the queue here means the later reads see only the camera screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // One of the three results is denied, so no camera screen may start.
        activity.onRequestPermissionsResult(251, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // After the shadow grants the permissions, an all-zero array reads as all granted, because
        // PERMISSION_GRANTED is 0, and the camera screen starts.
        activity.onRequestPermissionsResult(251, request.requestedPermissions, new int[3]);
        assertEquals(HKActivityCameraNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the permissions now held, a second click opens the camera directly, with no new
        // request.
        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(HKActivityCameraNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPicksAPhotoForTheEditor() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.gallery_button).performClick();
        // The gallery asks for storage permission under its own request code, 253.
        assertEquals(253, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Discards the recorded permission-request intent so the next read returns the picker.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(253, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[1]);
        Intent toPicker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePhotoSelectorActivity.class.getName(), toPicker.getComponent().getClassName());

        // Setting up the picker with the home screen's intent makes it fire a GET_CONTENT request
        // for images straight away.
        SinglePhotoSelectorActivity picker = Robolectric.buildActivity(SinglePhotoSelectorActivity.class, toPicker).setup().get();
        Intent toSystem = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, toSystem.getAction());
        assertEquals("image/*", toSystem.getType());
        // A picker answers with a content Uri; FileProvider serves one for a photo made here.
        File file = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 JPEG; its width of 40 is what the editor is later expected to show.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Empties FileProvider's static authority cache, so the path configuration is built from
        // this test's Application rather than from one left behind by an earlier test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Uri photo = FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", file);
        // The system picker's answer reaches the photo picker, which finishes, passing its result
        // on.
        shadowOf(picker).receiveResult(toSystem, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(picker.isFinishing());

        // Hands the picker's own result code and data back to the home screen as the answer to its
        // picker request.
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent toEditor = shadowOf(activity).getNextStartedActivity();
        assertEquals(HKProEditAdjustActivity.class.getName(), toEditor.getComponent().getClassName());
        // The Uri reaches the editor as a string extra, unchanged.
        assertEquals(photo.toString(), toEditor.getStringExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI));
        HKProEditAdjustActivity editor = Robolectric.buildActivity(HKProEditAdjustActivity.class, toEditor).setup().get();
        ViewGroup shown = editor.findViewById(R.id.gl_container);
        // The editor loads the image in the background, so each round sleeps 10 ms of real time
        // and then runs 20 ms of main-looper time. The loop stops when gl_container has a second
        // child or the editor finishes, and gives up after 200 rounds, about two seconds of real
        // time.
        for (int i = 0; i < 200 && shown.getChildCount() < 2 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertFalse(editor.isFinishing());
        // The second child shows a bitmap 40 pixels wide, so the photo arrives at full width.
        assertEquals(40, ((BitmapDrawable) ((ImageView) shown.getChildAt(1)).getDrawable()).getBitmap().getWidth());

        // A cancelled pick is silent: no toast and no editor.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        // An OK result with no data shows the not-found toast, and no editor starts.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.photoPickerNotFoundText1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Writes the config text to a temporary file and points the system property at it, then opens
     * a home screen and taps more-app. The latest dialog is returned only if it is showing, so a
     * dialog left over from an earlier call in the same test, already dismissed, counts as none.
     */
    private Dialog moreAppAfter(String config) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), config.getBytes("UTF-8"));
        System.setProperty("flurry.config", file.getPath());
        MainActivity activity = open();
        activity.findViewById(R.id.more_app).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void moreAppPromotesTheConfiguredAppUnlessMissingOrInstalled() throws Exception {
        // Newline-separated key=value lines, using the key spellings exactly as the screen reads
        // them.
        String promoted = "app_namee=Pocket Tuner\nsort_dess=Tunes strings\npkg_namee=org.example.tuner\n";
        Dialog dialog = moreAppAfter(promoted);
        assertEquals("Pocket Tuner", ((TextView) dialog.findViewById(R.id.txt_title_app)).getText().toString());
        assertEquals("Tunes strings", ((TextView) dialog.findViewById(R.id.txt_shortdes_app)).getText().toString());
        // The call-to-action dismisses the dialog and starts the store intent from the application
        // context, not from the activity.
        dialog.findViewById(R.id.btn_ad_call_to_action).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=org.example.tuner", store.getDataString());

        // A config with only a package name and no app name shows no dialog.
        assertNull(moreAppAfter("pkg_namee=org.example.tuner\n"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.tuner";
        // Once the promoted package counts as installed, even the full config shows no dialog.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertNull(moreAppAfter(promoted));
    }

    @Test
    public void moreAppConfigReachesOnlyTheOpenHomeScreen() throws Exception {
        // A first home screen is built and fully destroyed; clearing the log afterwards leaves
        // only the second screen's output to count.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
        assertNotNull(moreAppAfter("app_namee=Pocket Tuner\n"));
        // Exactly one "ok show" entry is logged, so only the open screen acts on the config, not
        // the destroyed one.
        assertEquals(1, ShadowLog.getLogsForTag("VirgoLeo").stream().filter(l -> l.msg.contains("ok show")).count());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = open();
        // The first back press only shows the exit toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        // Moving the clock 2.1 seconds lets the two-second window expire, so the next press starts
        // a new window instead of leaving.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A press right after the previous one, inside the window, finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensAreCountedAndTheInstallerLoggedOnce() {
        // Sets an installer package so the installer event has a source to log.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        open();
        open();
        // Both opens share the application's preferences, so the open count reaches 2 and the
        // per-version first-open flag is cleared. The installer event is logged only once across
        // the two opens.
        assertEquals(2, PrefsHelper.getInt("APP_OPEN_TIME", 0));
        assertFalse(PrefsHelper.getBoolean("APP_FIRST_OPEN" + DeviceUtils.getAppVersion(app), true));
        long logged = ShadowLog.getLogsForTag("EventLogger").stream()
                .filter(l -> l.msg.contains("INSTALLERSOURCE_DEVICE HASINSTALLER")).count();
        assertEquals(1, logged);
    }
}
