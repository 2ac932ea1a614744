/*
 * Opens the photo editing screen under Robolectric with a picked photo or a camera shot, then
 * checks adjustments, filters, textures, rotation, the date stamp, saving, sharing, the rating
 * dialogs and back handling. Before each test a save folder under the app's files dir is set and
 * FileProvider's static cache is emptied; after each test the thumbnail renders are awaited.
 * Photos are written as PNGs into a temporary folder and passed by URI, and open() waits until the
 * GL container holds two children or the activity finishes. Legacy graphics mostly records sources
 * and descriptions rather than pixels, so many checks read private fields by reflection and follow
 * the shadows' recorded sources and matrices.
 */
package com.brinedor.fotoproedit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import unnamed.CacheDirs;
import unnamed.FullScreenDialog;
import unnamed.ImageSaver;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HKProEditAdjustActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The last activity opened, read by finishThumbnails after the test.
     */
    private HKProEditAdjustActivity opened;

    /**
     * Robolectric puts DCIM outside the external storage root, so saves go to a chosen folder;
     * FileProvider keeps the folders of the first test's application unless its cache is emptied.
     */
    @Before
    public void chooseSaveFolder() {
        CacheDirs.setSavedPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved").getPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Lets the thumbnail renders finish, so that none of them runs on into the next test. */
    @After
    public void finishThumbnails() {
        // Waiting only makes sense when a GL view was created; the renders count as done once both
        // filterPosition and textureIndex reach 4.
        if (opened != null && ReflectionHelpers.getField(opened, "glView") != null) {
            waitFor(() -> (int) ReflectionHelpers.getField(opened, "filterPosition") >= 4
                    && (int) ReflectionHelpers.getField(opened, "textureIndex") >= 4);
        }
    }

    private static Bitmap decode(File file) throws Exception {
        // The stream is closed even when decoding fails.
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A w x h photo of one colour with a red 10 px square in its top left corner. */
    private Bitmap photo(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Pixels 0 to 9 on both axes are red, so (5, 5) is the square's centre, which corner()
        // follows.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    private Uri write(Bitmap bitmap) throws Exception {
        // Each call makes a fresh temporary file, deleted by the rule after the test.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private HKProEditAdjustActivity open(Intent intent) {
        HKProEditAdjustActivity activity = Robolectric.buildActivity(HKProEditAdjustActivity.class, intent).setup().get();
        opened = activity;
        FrameLayout container = activity.findViewById(R.id.gl_container);
        // Two children means the preview image has been added beside the GL view; an open that
        // fails finishes instead, which also ends the wait.
        waitFor(() -> container.getChildCount() == 2 || activity.isFinishing());
        return activity;
    }

    private HKProEditAdjustActivity openPhoto(int w, int h, int color) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HKProEditAdjustActivity.class);
        intent.putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, write(photo(w, h, color)).toString());
        return open(intent);
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 1000 rounds, each a 5 ms sleep plus 20 ms of looper time; unlike the camera test's
        // helper, this one fails the test if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap field(Object activity, String name) {
        // The type is inferred from the call site, so it serves any private Bitmap field of any
        // object.
        return ReflectionHelpers.getField(activity, name);
    }

    private static Bitmap preview(HKProEditAdjustActivity activity) {
        // The second child of the GL container is the ImageView with the unedited photo.
        ImageView preview = (ImageView) ((ViewGroup) activity.findViewById(R.id.gl_container)).getChildAt(1);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /** A finger put down and lifted at the given fraction of the bar's track. */
    private static void drag(SeekBar bar, float fraction) {
        // Position along the track inside the padding; for example, padding 10 on each side, width
        // 220 and fraction 0.5 give 10 + 0.5 * 200 = 110.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }

    /**
     * Where the centre (5, 5) of the red corner lands in a bitmap turned or flipped with
     * createBitmap(source, ..., matrix, true): legacy graphics keeps each source and matrix, not the pixels.
     */
    private static float[] corner(Bitmap made) {
        // Recursion walks back to the first bitmap with no matrix, where the centre is (5, 5),
        // then maps the point through each matrix in order.
        Bitmap from = shadowOf(made).getCreatedFromBitmap();
        Matrix matrix = shadowOf(made).getCreatedFromMatrix();
        if (matrix == null) {
            return new float[]{5, 5};
        }
        float[] p = corner(from);
        RectF bounds = new RectF(0, 0, from.getWidth(), from.getHeight());
        matrix.mapRect(bounds);
        matrix.mapPoints(p);
        // Subtracting the mapped bounds' top-left puts the result back at the origin, as
        // createBitmap does; for example, scale(-1, 1) on 40 x 30 sends (5, 5) to (-5, 5) with
        // left -40, giving (35, 5).
        return new float[]{p[0] - bounds.left, p[1] - bounds.top};
    }

    private static int red(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    /** Saves through the Save button and waits for the result panel; returns the saved file. */
    private static File save(HKProEditAdjustActivity activity) {
        File[] before = new File(CacheDirs.getStorePath()).listFiles();
        // listFiles gives null while the folder does not exist yet, so the count starts at 0.
        int count = before == null ? 0 : before.length;
        activity.findViewById(R.id.save_layout).performClick();
        waitFor(() -> activity.findViewById(R.id.effect_panel).getVisibility() == View.VISIBLE);
        File[] files = new File(CacheDirs.getStorePath()).listFiles();
        // Exactly one new file must appear; the newest by lastModified is taken as the save, with
        // ties going to the later one in the listing.
        assertEquals(count + 1, files.length);
        File newest = files[0];
        for (File file : files) {
            newest = file.lastModified() >= newest.lastModified() ? file : newest;
        }
        return newest;
    }

    private static boolean plainWritten(Object activity) {
        // True when the bitmap that shareBitmap was made from has been compressed, which means the
        // unstamped output was the one written.
        Bitmap plain = shadowOf(field(activity, "shareBitmap")).getCreatedFromBitmap();
        return shadowOf(plain).getDescription().contains("compressed");
    }

    @Test
    public void opensPickedPhotoAndClosesOnUndecodableOne() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.BLUE);
        assertEquals(40, preview(activity).getWidth());
        // (30, 20) lies outside the red square, so it shows the photo's own colour.
        assertEquals(Color.BLUE, preview(activity).getPixel(30, 20));

        // Legacy graphics makes a bitmap of any bytes unless told to fail as the real decoder does.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // An empty file, which the decoder is now told to reject.
        File broken = folder.newFile();
        Intent intent = new Intent().putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, Uri.fromFile(broken).toString());
        HKProEditAdjustActivity failed = open(intent);
        // A photo that cannot be decoded finishes the screen with the crop error toast.
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensCameraShotTurnedByOrientation() throws Exception {
        // The shot is handed over through the ImageSaver singleton, and the intent carries only
        // the camera flag and the orientation code.
        ImageSaver.getInstance().saveBitmap(photo(40, 30, Color.BLUE), folder.newFile().getPath(), false);
        Intent intent = new Intent().putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, true).putExtra("ori", 1);
        Bitmap shown = preview(open(intent));
        // Code 1 turns the shot by 270 degrees: the top left corner goes to the bottom left.
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // From (5, 5), a 270 degree turn gives (5, -5); the 40 x 30 bounds map to y -40..0, so the
        // corner lands at (5, 35).
        assertArrayEquals(new float[]{5, 35}, corner(shown), 0.5f);
    }

    @Test
    public void adjustSliderChangesImageConfirmKeepsCancelTakesBack() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.GRAY);
        SeekBar slider = activity.findViewById(R.id.adjust_seek_bar);
        int[] items = {R.id.btn_brightness, R.id.btn_contrast, R.id.btn_saturation, R.id.btn_sharpness,
                R.id.btn_balance, R.id.btn_colotemp, R.id.btn_shadow, R.id.btn_highlight};
        for (int item : items) {
            Bitmap before = field(activity, "workBitmap");
            activity.findViewById(item).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adjust_panel).getVisibility());
            assertEquals(((TextView) activity.findViewById(item)).getText(),
                    ((TextView) activity.findViewById(R.id.adjust_title)).getText());
            // The slider is moved far from where it was: to 100 when below 50, to 5 otherwise, so
            // the confirmed image must differ from the one before.
            slider.setProgress(slider.getProgress() < 50 ? 100 : 5);
            activity.findViewById(R.id.confirm_layout).performClick();
            // Confirm replaces workBitmap, so each item starts from the previous item's result.
            assertFalse(before.sameAs(field(activity, "workBitmap")));
        }
        // Cancel puts the slider value back to where it was when the item was opened.
        activity.findViewById(R.id.btn_contrast).performClick();
        int opened = slider.getProgress();
        slider.setProgress(opened + 30);
        activity.findViewById(R.id.cancel_layout).performClick();
        activity.findViewById(R.id.btn_contrast).performClick();
        assertEquals(opened, slider.getProgress());
    }

    @Test
    public void filterFromStripRendersAtSliderStrengthAndOriginalRestores() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.rgb(128, 128, 128));
        activity.findViewById(R.id.filter_tab_button).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0);
        // Thumbnails: "Warm" (1) is rendered redder than the original (0).
        waitFor(() -> {
            Bitmap warm = ((BitmapDrawable) ((TextView) strip.getChildAt(1)).getCompoundDrawables()[1]).getBitmap();
            Bitmap plain = ((BitmapDrawable) ((TextView) strip.getChildAt(0)).getCompoundDrawables()[1]).getBitmap();
            return red(warm, 15, 15) > red(plain, 15, 15) + 10;
        });
        strip.getChildAt(1).performClick();
        // Picking a filter renders into a new resultBitmap, leaving workBitmap as it was; from
        // grey 128, red rises above 140.
        waitFor(() -> field(activity, "resultBitmap") != field(activity, "workBitmap"));
        int at70 = red(field(activity, "resultBitmap"), 30, 20);
        assertTrue(at70 > 140);
        // A second click on the chosen item shows the selected mark, and dragging its bar to full
        // makes the result redder still.
        strip.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_selected_mark).getVisibility());
        drag(activity.findViewById(R.id.filter_seek_bar), 1f);
        waitFor(() -> red(field(activity, "resultBitmap"), 30, 20) > at70 + 5);
        strip.getChildAt(0).performClick();
        // The original item gives back the unfiltered grey exactly.
        assertEquals(128, red(field(activity, "resultBitmap"), 30, 20));
    }

    @Test
    public void textureIsScreenBlendedAtSliderStrengthAndOrRemovesIt() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.rgb(100, 100, 100));
        activity.findViewById(R.id.texture_tab_button).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_scroll_view)).getChildAt(0);
        // The wait ends when the last thumbnail has its drawable.
        waitFor(() -> ((TextView) row.getChildAt(row.getChildCount() - 1)).getCompoundDrawables()[1] != null);
        // Each thumbnail shows its texture over the plain photo.
        assertTrue(red(((BitmapDrawable) ((TextView) row.getChildAt(1)).getCompoundDrawables()[1]).getBitmap(), 20, 20) > 110);
        SeekBar slider = activity.findViewById(R.id.texture_seek_bar);
        // The slider is set to full before the texture is chosen, so the first blend is at full
        // strength.
        drag(slider, 1f);
        row.getChildAt(1).performClick();
        waitFor(() -> red(field(activity, "resultBitmap"), 20, 15) > 100);
        // Screen at full strength: 255 - (255 - 100) * (255 - texture) / 255.
        Bitmap texture = BitmapFactory.decodeStream(activity.getAssets().open("textures/leak_land.png"));
        int t = red(Bitmap.createScaledBitmap(texture, 40, 30, true), 20, 15);
        // Integer screen formula; for example, a texture red of 200 gives 255 - 155 * 55 / 255 =
        // 255 - 33 = 222.
        int full = 255 - 155 * (255 - t) / 255;
        assertEquals(full, red(field(activity, "resultBitmap"), 20, 15), 2);
        // With no filter chosen the slider blends the texture again at its new strength.
        drag(slider, 0.5f);
        waitFor(() -> red(field(activity, "resultBitmap"), 20, 15) < full - 5);
        // Linear mix from 100 toward full by progress/100; for example, full 222 at progress 50
        // gives 100 + 122 * 0.5 = 161.
        assertEquals(100 + (full - 100) * slider.getProgress() / 100f, red(field(activity, "resultBitmap"), 20, 15), 2);
        row.getChildAt(0).performClick();
        // Item 0 removes the texture and restores red 100.
        assertEquals(100, red(field(activity, "resultBitmap"), 20, 15));
    }

    @Test
    public void rotateItemTurnsAndFlipsConfirmKeepsCancelTakesBack() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.BLUE);
        activity.findViewById(R.id.btn_rotate).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjust_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rotate_controls).getVisibility());
        // Drawn in the panel, not under it.
        assertSame(activity.findViewById(R.id.adjust_panel), activity.findViewById(R.id.rotate_controls).getParent());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adjust_seek_bar).getVisibility());
        activity.findViewById(R.id.flip_horizontal_layout).performClick();
        // A horizontal flip of 40 x 30 moves the corner to (40 - 5, 5); the vertical flip then
        // gives (35, 30 - 5).
        assertArrayEquals(new float[]{35, 5}, corner(field(activity, "resultBitmap")), 0.5f);
        activity.findViewById(R.id.flip_vertical_layout).performClick();
        assertArrayEquals(new float[]{35, 25}, corner(field(activity, "resultBitmap")), 0.5f);
        activity.findViewById(R.id.rotate_left_layout).performClick();
        Bitmap turned = field(activity, "resultBitmap");
        assertEquals(30, turned.getWidth());
        // Width 30 and corner (5, 35) match the 270 degree turn in the camera shot test.
        assertArrayEquals(new float[]{5, 35}, corner(turned), 0.5f);
        activity.findViewById(R.id.cancel_layout).performClick();
        // Cancel brings back the unturned 40 wide result, and the GL view's oriImage is workBitmap
        // again.
        assertEquals(40, field(activity, "resultBitmap").getWidth());
        assertSame(field(activity, "workBitmap"), field(ReflectionHelpers.getField(activity, "glView"), "oriImage"));

        // Confirmed, the turn is the base that a filter and a save start from.
        activity.findViewById(R.id.btn_rotate).performClick();
        activity.findViewById(R.id.rotate_left_layout).performClick();
        // Legacy graphics gives a turned bitmap no pixels; blank ones of its size let the adjust view read it.
        turned = field(activity, "resultBitmap");
        ReflectionHelpers.setField(shadowOf(turned), "bufferedImage", new BufferedImage(30, 40, BufferedImage.TYPE_INT_ARGB));
        activity.findViewById(R.id.confirm_layout).performClick();
        // Confirm makes the turned 30 wide bitmap the new workBitmap, which the later filter and
        // the save both start from.
        waitFor(() -> field(activity, "workBitmap").getWidth() == 30);
        activity.findViewById(R.id.filter_tab_button).performClick();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> field(activity, "resultBitmap") != field(activity, "workBitmap"));
        assertEquals(30, field(activity, "resultBitmap").getWidth());
        assertEquals(30, decode(save(activity)).getWidth());
    }

    @Test
    public void dateWatermarkOffAndOnDecidesTheStamp() throws Exception {
        // With the stamp off, the date view is hidden and the off icon is shown.
        HKProEditAdjustActivity activity = openPhoto(320, 240, Color.GRAY);
        TextView date = activity.findViewById(R.id.date_watermark_view);
        activity.findViewById(R.id.watermark_off_layout).performClick();
        assertEquals(View.GONE, date.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_off_icon).getVisibility());
        save(activity);
        // Legacy graphics draws no pixels; a bitmap records in its description what is drawn onto it
        // and that it was compressed. Off: the plain output, shareBitmap's source, is written unstamped.
        assertTrue(plainWritten(activity));
        // The displayed result carries no transform in its description.
        assertFalse(shadowOf(field(activity, "resultBitmap")).getDescription().contains("transformed"));
        activity.findViewById(R.id.watermark_on_button).performClick();
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_off_icon).getVisibility());
        // Posted work is drained before the second save.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity);
        // With the stamp on, the written output is no longer the plain one.
        assertFalse(plainWritten(activity));
        // Only the written file is stamped: the base that later edits and saves start from stays plain.
        assertFalse(shadowOf(field(activity, "workBitmap")).getDescription().contains("transformed"));
    }

    @Test
    public void saveWritesFileWithProviderUriOrToastsOnFailure() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.BLUE);
        File saved = save(activity);
        assertEquals(40, decode(saved).getWidth());
        Uri uri = ReflectionHelpers.getField(activity, "shareUri");
        // The share URI is served by the app's FileProvider authority.
        assertEquals("com.kujieffect.hujieffect.vhs.editor.camcorder.fileProvider", uri.getAuthority());

        // A path under a regular file can never become a folder, so the save fails with the toast.
        CacheDirs.setSavedPath(new File(folder.newFile(), "not-a-folder").getPath());
        activity.findViewById(R.id.save_layout).performClick();
        assertEquals(activity.getString(R.string.photo_share_save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonsAndStripChannelsGoThroughShareHelper() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.BLUE);
        save(activity);
        Object[][] cases = {
                {activity.findViewById(R.id.facebook_share_button), "com.facebook.katana"},
                {activity.findViewById(R.id.instagram_share_button), "com.instagram.android"},
                {activity.findViewById(R.id.twitter_share_button), "com.twitter.android"},
                {activity.findViewById(R.id.line_share_button), "jp.naver.line.android"},
                {activity.findViewById(R.id.sina_share_button), "com.sina.weibo"},
                {activity.findViewById(R.id.message_share_button), "com.facebook.orca"}, {"SHARE_FB_MESSAGE", "com.facebook.orca"},
                {"SHARE_INSTAGRAM", "com.instagram.android"}, {"SHARE_TALK", "com.kakao.talk"},
                {"SHARE_LINE", "jp.naver.line.android"}, {"SHARE_TWITTER", "com.twitter.android"},
                {"SHARE_FB", "com.facebook.katana"}, {"SHARE_TUMBLR", "com.tumblr"}, {"SHARE_SINA", "com.sina.weibo"}};
        View strip = activity.findViewById(R.id.share_scroll_view);
        // Not installed yet: the share reports failure and nothing is started.
        ((View) cases[0][0]).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (Object[] c : cases) {
            // Each package is installed before its click, and the strip entries are found by tag.
            PackageInfo info = new PackageInfo();
            info.packageName = (String) c[1];
            shadowOf(activity.getPackageManager()).installPackage(info);
            View button = c[0] instanceof View ? (View) c[0] : strip.findViewWithTag(c[0]);
            button.performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // Every share is an ACTION_SEND aimed at that package with a content URI stream, and
            // the share dialog is closed afterwards.
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(c[1], sent.getPackage());
            assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void thirdSaveAsksForStarsFiveOpenStoreFewerOpenSecondDialog() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.BLUE);
        // With the counter at 1, the first save shows no dialog and the second save does.
        PrefsHelper.putInt("SavePhotoTimes", 1);
        save(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(FullScreenDialog.current != null && FullScreenDialog.current.isShowing());
        save(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FullScreenDialog first = FullScreenDialog.current;
        assertTrue(first.isShowing());
        // Two stars lead to a second dialog, whose OK resets the counter to 0.
        first.findViewById(R.id.dialog_five_star_2).performClick();
        FullScreenDialog second = FullScreenDialog.current;
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, PrefsHelper.getInt("SavePhotoTimes", -1));

        // From 2, the next save shows the stars again; four stars open the store page and set the
        // rated flag.
        PrefsHelper.putInt("SavePhotoTimes", 2);
        save(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FullScreenDialog.current.findViewById(R.id.dialog_five_star_4).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(PrefsHelper.getBoolean("hasRateInSaveShareView1", false));
    }

    @Test
    public void holdShowsOriginalAndBackClosesPanelThenScreen() throws Exception {
        HKProEditAdjustActivity activity = openPhoto(40, 30, Color.BLUE);
        View container = activity.findViewById(R.id.gl_container);
        View original = ((ViewGroup) container).getChildAt(1);
        // Holding a finger on the image shows the original, and lifting it hides it again.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.INVISIBLE, original.getVisibility());

        activity.findViewById(R.id.btn_shadow).performClick();
        // The first back closes the open panel, and only the second back finishes the screen.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.adjust_panel).getVisibility() == View.INVISIBLE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
