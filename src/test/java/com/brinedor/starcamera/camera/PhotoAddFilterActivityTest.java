/*
 * Robolectric tests of PhotoAddFilterActivity, which shows one photo with a chosen filter, a
 * strength slider, a touch view for swiping and holding, filter and effect panels, and saving. A
 * photo comes either as album file Uris in the intent or as a bitmap put into the
 * BitmapSourceManager singleton before the screen is built. Loading, rendering and saving finish
 * asynchronously, so tests poll with waitUntil, which mixes real sleeps with main-looper time.
 * Output is checked by comparing the centre pixel a layer draws with the colour FilterRenderer
 * gives the same filter on a uniform photo of the SOURCE colour.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.BitmapSourceManager;
import unnamed.CacheDirs;
import unnamed.FeatureGate;
import unnamed.FilterProcessorFactory;
import unnamed.FilterRenderer;

@RunWith(RobolectricTestRunner.class)
public class PhotoAddFilterActivityTest {
    /**
     * Every test photo is filled with this single opaque colour; filtered() asserts that a filter
     * changes it, so a pixel equal to SOURCE means the original photo is shown.
     */
    private static final int SOURCE = 0xFFC04020;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PhotoAddFilterActivity activity;

    @Before
    public void clearSources() {
        // The singleton outlives a test, so its bitmaps are cleared before each test to stop one
        // test's photo feeding the next.
        BitmapSourceManager.getInstance().getBitmaps().clear();
    }

    private static Bitmap photo(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(SOURCE);
        return b;
    }

    /**
     * Up to 300 rounds, each sleeping 10 ms of real time and then running 50 ms of main-looper
     * time, so about 3 s real and 15 s looper time. The final assert fails the test if the
     * condition never held.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String label() {
        return ((TextView) view(R.id.filter_name_view)).getText().toString();
    }

    /** Centre pixel of the bitmap the layer draws its photo part with (legacy canvases record draws). */
    private int centre(int layerId) {
        // A canvas with no bitmap. Drawing the layer into it only records the calls.
        Canvas canvas = new Canvas();
        view(layerId).draw(canvas);
        // Takes the first path the layer drew, reads its paint's shader, and gets the shader's
        // mBitmap field by reflection.
        Bitmap b = ReflectionHelpers.getField(shadowOf(canvas).getDrawnPathPaint(0).getShader(), "mBitmap");
        // For a 60 by 60 photo this reads pixel (30, 30).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The filter's colour for the photo, which a working filter changes. */
    private static int filtered(int filterId) {
        // Renders the filter at full strength, 1f, on a uniform 2 by 2 photo and takes pixel (0,
        // 0) as the expected colour.
        int colour = FilterRenderer.renderFilter(RuntimeEnvironment.getApplication(), photo(2, 2),
                FilterProcessorFactory.getInstance(RuntimeEnvironment.getApplication())
                        .createFilterEffect(FilterInfoManager.getInstance().getFilterInfoById(filterId)), 1f).getPixel(0, 0);
        assertNotEquals(SOURCE, colour);
        return colour;
    }

    /** Camera mode on one photo with no filter chosen and auto-save off. */
    private void openCameraShot() throws InterruptedException {
        // commit() writes synchronously, so auto-save is already off when the activity reads its
        // preferences during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(FeatureGate.KEY_AUTO_SAVE, false).commit();
        BitmapSourceManager.getInstance().getBitmaps().add(photo(60, 60));
        activity = Robolectric.buildActivity(PhotoAddFilterActivity.class,
                new Intent().putExtra("TEMPLATE_ID", 0)).setup().get();
        // A non-zero width means the layout pass has run and the photo layers can be drawn.
        waitUntil(() -> view(R.id.effect_layout).getWidth() > 0);
    }

    /**
     * The list's first child is the row that holds the filter items; index 0 is the no-filter
     * entry, which brings back SOURCE in the tap-and-fling test.
     */
    private void tapFilter(int index) {
        ((ViewGroup) ((ViewGroup) view(R.id.filter_list)).getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void albumPhotoLaysOutForItsRatioAndTakesPreselectedFilter() throws Exception {
        // A 200 by 150 PNG, so the photo box should take a 4:3 ratio.
        File file = tmp.newFile("album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(200, 150).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file).toString());
        activity = Robolectric.buildActivity(PhotoAddFilterActivity.class, new Intent()
                .putExtra("PHOTO_FROM_ALBUM", true).putExtra("URIS_FROM_ALBUM", uris)
                .putExtra("FILTERINFO_ID", 10001)).setup().get();
        // FILTERINFO_ID 10001 is preselected, and its label "Warm" shows once it has been applied.
        waitUntil(() -> "Warm".equals(label()));
        ViewGroup.LayoutParams box = view(R.id.photo_container).getLayoutParams();
        assertEquals(4f / 3f, (float) box.width / box.height, 0.01f);
        assertEquals(filtered(10001), centre(R.id.effect_layout));

        // Points the same album list at a file that does not exist; the screen shows the
        // crop-error toast and finishes.
        uris.set(0, Uri.fromFile(new File(tmp.getRoot(), "missing.png")).toString());
        activity = Robolectric.buildActivity(PhotoAddFilterActivity.class, new Intent()
                .putExtra("PHOTO_FROM_ALBUM", true).putExtra("URIS_FROM_ALBUM", uris)).setup().get();
        waitUntil(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraShotTakesTemplateFilterAndAutoSaves() throws Exception {
        // The store folder is read before the screen opens; the test expects exactly one file in
        // it after auto-save, which is on here because this test never turns it off.
        File folder = new File(CacheDirs.getStorePath());
        // A 90 by 120 camera photo gives a 3:4 box.
        BitmapSourceManager.getInstance().getBitmaps().add(photo(90, 120));
        activity = Robolectric.buildActivity(PhotoAddFilterActivity.class, new Intent()
                .putExtra("TEMPLATE_ID", 1).putExtra("FILTERINFO_ID", 10003)).setup().get();
        waitUntil(() -> "Mono".equals(label()));
        ViewGroup.LayoutParams box = view(R.id.photo_container).getLayoutParams();
        assertEquals(3f / 4f, (float) box.width / box.height, 0.01f);
        assertEquals(filtered(10003), centre(R.id.effect_layout));
        waitUntil(() -> folder.list() != null && folder.list().length == 1);
    }

    @Test
    public void tapAndFlingRenderFiltersAndOriginalShowsPhoto() throws Exception {
        openCameraShot();
        // Item 3 applies filter 10003, labelled "Mono", to the filtered layer.
        tapFilter(3);
        waitUntil(() -> "Mono".equals(label()));
        assertEquals(filtered(10003), centre(R.id.filtered_layout));

        long t = SystemClock.uptimeMillis();
        View touch = view(R.id.compare_touch_view);
        // A quick 200-pixel rightward drag across the compare view, from x 50 to 250 over 40 ms,
        // switches to filter 10002, "Cool".
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250, 100, 0));
        waitUntil(() -> "Cool".equals(label()));
        assertEquals(filtered(10002), centre(R.id.filtered_layout));

        // The no-filter entry makes the filtered layer draw the untouched SOURCE colour again.
        tapFilter(0);
        waitUntil(() -> centre(R.id.filtered_layout) == SOURCE);
    }

    @Test
    public void sliderSetsStrengthAndHoldShowsOriginal() throws Exception {
        openCameraShot();
        ((SeekBar) view(R.id.effect_seek_bar)).setProgress(40);
        assertEquals(0.4f, view(R.id.filtered_layout).getAlpha(), 0.001f);
        assertEquals(0.4f, view(R.id.effect_layout).getAlpha(), 0.001f);
        assertEquals("+ 40", ((TextView) view(R.id.value_text)).getText().toString());

        long t = SystemClock.uptimeMillis();
        View touch = view(R.id.compare_touch_view);
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // After 300 ms of looper time with the finger down, the original and effect layers are
        // made invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, view(R.id.original_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.effect_layout).getVisibility());
        // Lifting the finger makes the original and filtered layers visible again.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.VISIBLE, view(R.id.original_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.filtered_layout).getVisibility());
    }

    @Test
    public void saveWritesPhotoBoxOrToastsFailure() throws Exception {
        openCameraShot();
        view(R.id.save_button).performClick();
        // Saving goes through the media scanner; one scanned path, inside the store folder and not
        // empty, shows the write worked.
        waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 1);
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(CacheDirs.getStorePath()), saved.getParentFile());
        assertTrue(saved.length() > 0);

        // Points the save path at a plain file, so the next save cannot write into it and the
        // failure toast appears.
        CacheDirs.setSavedPath(tmp.newFile("not-a-folder").getAbsolutePath());
        view(R.id.save_button).performClick();
        String fail = activity.getString(R.string.photo_share_save_fail);
        waitUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void panelsOpenAndCloseAndBackPopsThenCloses() throws Exception {
        openCameraShot();
        // The effect button shows all three panels together.
        view(R.id.effect_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.effect_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.adjust_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.filter_panel).getVisibility());
        // Confirm hides the effect and adjust panels at once, but the filter panel only later, so
        // that check polls.
        view(R.id.confirm_layout).performClick();
        assertEquals(View.INVISIBLE, view(R.id.effect_panel).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.adjust_panel).getVisibility());
        waitUntil(() -> view(R.id.filter_panel).getVisibility() == View.INVISIBLE);

        // Tapping the same filter twice in a row opens the effect panel.
        tapFilter(1);
        tapFilter(1);
        assertEquals(View.VISIBLE, view(R.id.effect_panel).getVisibility());

        // Pushes an empty fragment onto the back stack so the first back press has something to
        // pop.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed by popping the fragment, which leaves the stack empty and the screen
        // open; the next back finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
