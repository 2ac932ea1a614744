/*
 * Robolectric tests of the save-folder screens, run against a temporary storage/DCIM tree whose
 * Saved folder is set as the CacheDirs save path before each test. The browser opens in the parent
 * of that folder, lists directories and skips the hidden .thumbnails one. Its choose buttons and
 * its create-folder dialog change what CacheDirs and the file system hold. Helpers build each list
 * row fresh through the adapter's getView, so rows can be read and clicked without a ListView
 * layout pass. State is shared through CacheDirs: a folder chosen in the browser is where
 * StorePathActivity points and where CacheDirs.saveBitmap writes.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.CacheDirs;

/** The save folder screens: StorePathActivity shows the folder, FileSystemActivity picks it. */
@RunWith(RobolectricTestRunner.class)
public class SaveFolderScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * dcim is the browser's start folder, saved is the starting save path, and other is the folder
     * the tests choose.
     */
    private File dcim, saved, other;

    @Before
    public void makeFolders() throws Exception {
        dcim = tmp.newFolder("storage", "DCIM");
        saved = new File(dcim, "Saved");
        other = new File(dcim, "Other");
        // mkdir returns false when a folder exists, so this asserts each test starts from freshly
        // made folders; .thumbnails is hidden and must not be listed.
        assertTrue(saved.mkdir() && other.mkdir() && new File(dcim, ".thumbnails").mkdir());
        // The save path the store screen should show and the browser should start beside.
        CacheDirs.setSavedPath(saved.getAbsolutePath());
    }

    @Test
    public void storePathShowsSaveFolderOpensBrowserAndShowsChoiceOnReturn() {
        ActivityController<StorePathActivity> controller = Robolectric.buildActivity(StorePathActivity.class).setup();
        StorePathActivity activity = controller.get();
        TextView pathView = activity.findViewById(R.id.absolute_path_name);
        assertEquals(saved.getAbsolutePath(), pathView.getText().toString());

        activity.findViewById(R.id.store_path_btn).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileSystemActivity.class.getName(), browse.getComponent().getClassName());
        FileSystemActivity browser = Robolectric.buildActivity(FileSystemActivity.class, browse).setup().get();
        // Tapping a row's choose button and then saving finishes the browser.
        row(browser, "Other").findViewById(R.id.choose_btn).performClick();
        browser.findViewById(R.id.save_btn).performClick();
        assertTrue(browser.isFinishing());

        // Pausing and resuming makes the store screen show the newly chosen folder instead of the
        // one it had at creation.
        controller.pause().resume();
        assertEquals(other.getAbsolutePath(), pathView.getText().toString());
    }

    @Test
    public void browserListsSiblingsEntersFolderAndGoesUpUntilAboveStorage() {
        FileSystemActivity browser = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        assertEquals(dcim.getAbsolutePath(), text(browser, R.id.path));
        // Sorted names: the two visible folders, with the hidden .thumbnails left out.
        assertEquals(Arrays.asList("Other", "Saved"), rowNames(browser));

        // Tapping the row itself, not its choose button, enters the folder.
        row(browser, "Other").performClick();
        assertEquals(other.getAbsolutePath(), text(browser, R.id.path));
        assertEquals(0, rowNames(browser).size());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.empty_text).getVisibility());
        // Creating a folder hides the empty-folder text.
        createFolder(browser, "New");
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.empty_text).getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Each back press goes up one level, first to DCIM and then to the storage folder, whose
        // only child is DCIM. At that level a further press finishes the screen.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Arrays.asList("Other", "Saved"), rowNames(browser));
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Collections.singletonList("DCIM"), rowNames(browser));
        assertFalse(browser.isFinishing());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void createFolderListsItOrToastsWhenItExistsOrFails() {
        FileSystemActivity browser = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        createFolder(browser, "New");
        assertTrue(new File(dcim, "New").isDirectory());
        assertTrue(rowNames(browser).contains("New"));

        // A name that already exists shows the folder-exists toast.
        createFolder(browser, "New");
        assertEquals(browser.getString(R.string.folder_exists), ShadowToast.getTextOfLatestToast());
        // A name whose parent folder does not exist cannot be created, and the create-failed toast
        // appears.
        createFolder(browser, "Missing/Child");
        assertEquals(browser.getString(R.string.no_create_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenFolderIsWhereTheNextSaveLands() {
        FileSystemActivity browser = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        // The choose button alone, without saving, already moves the save path for CacheDirs.
        row(browser, "Other").findViewById(R.id.choose_btn).performClick();

        File file = CacheDirs.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(other, file.getParentFile());
        assertTrue(file.isFile());
    }

    private static String text(FileSystemActivity browser, int id) {
        return ((TextView) browser.findViewById(id)).getText().toString();
    }

    /**
     * Names are sorted so assertions do not depend on the adapter's order.
     */
    private static List<String> rowNames(FileSystemActivity browser) {
        ListView list = browser.findViewById(R.id.list_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.folder_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns a freshly built row for the named folder, or fails the test if no row has that name.
     */
    private static View row(FileSystemActivity browser, String name) {
        ListView list = browser.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.folder_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Opens the create dialog, types the name into its text field, confirms, and then runs any
     * main-looper work the confirmation posted.
     */
    private static void createFolder(FileSystemActivity browser, String name) {
        browser.findViewById(R.id.create_folder_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
