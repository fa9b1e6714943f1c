/*
 * Robolectric tests of the folder picker dialog as the demo screen opens it. Before each test the
 * shared storage root is emptied and recreated in legacy mode with the storage permissions
 * granted. It is then filled with two folders, a hidden folder and a file, and the demo's select
 * button opens the picker, whose view the tests keep. Tests click rows found by name through the
 * adapter and read the current folder from the title view. They check outcomes through toasts,
 * files on disk and whether the fragment is still registered under its tag.
 */
package app.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.directoryexplorer.DemoActivity;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerDialogTest {

    /** One storage root for every test: the dialogs read it once, when their class loads. */
    public static final File SDCARD = new File("target/test-sdcard").getAbsoluteFile();

    /** An empty storage root in legacy (not scoped) mode, with the storage permissions granted. */
    public static void legacyStorage() throws Exception {
        // The root may be a directory left by an earlier test, or a plain file left by
        // unreadableRootShowsAnEmptyList; walking a plain file yields just that file, so both
        // cases are cleared.
        if (SDCARD.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(SDCARD.toPath())) {
                // Files.walk yields a directory before its contents, so reverse order deletes the
                // deepest paths first and each directory is already empty when its turn comes.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // mkdirs returns false when the directory already exists, so this also asserts that the
        // cleanup above removed the old root.
        assertTrue(SDCARD.mkdirs());
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Application app = RuntimeEnvironment.getApplication();
        // Granting the full required set lets the picker browse;
        // pickerClosesWhileStoragePermissionsAreMissing later denies the same set.
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
    }

    public static void idle() {
        // Runs every task queued on the main looper, so fragment transactions and list updates are
        // applied before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads names from the adapter, not from row views, and casts each item to File, so the result
     * follows the data even if no rows are laid out.
     */
    public static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    public static void clickRow(ListView list, String name) {
        int position = rows(list).indexOf(name);
        // No row view is passed and the position doubles as the row id; the idle lets the
        // resulting folder change finish before the caller reads the list.
        list.performItemClick(null, position, position);
        idle();
    }

    private DemoActivity demo;
    private View picker;

    @Before
    public void openPickerFromDemo() throws Exception {
        legacyStorage();
        // The first test expects only Music and Ringtones, in name order, so the hidden folder and
        // the plain file are filtered out of the listing.
        new File(SDCARD, "Ringtones").mkdir();
        new File(SDCARD, "Music").mkdir();
        new File(SDCARD, ".thumbnails").mkdir();
        new File(SDCARD, "song.mp3").createNewFile();
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.select_folder).performClick();
        idle();
        // The picker is a framework fragment looked up by its tag, which is also how the tests
        // later tell whether it has closed.
        FileExplorerDialog dialog = (FileExplorerDialog) demo.getFragmentManager().findFragmentByTag("ExplorerDialog");
        picker = dialog.getView();
    }

    private void createFolder(String name) {
        picker.findViewById(R.id.explorer_create_folder).performClick();
        // The name prompt is the latest dialog shown; its custom panel's first child is the text
        // field the name is typed into.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = ask.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String current() {
        return ((TextView) picker.findViewById(R.id.explorer_current_name)).getText().toString();
    }

    /** Demo screen: browse into a folder, create one, go up, select; the demo shows the choice. */
    @Test
    public void pickerBrowsesCreatesGoesUpAndReturnsTheChosenFolder() {
        ListView list = picker.findViewById(R.id.list_view);
        // At the root there is nothing to go up to, so the up icon is gone.
        assertEquals(List.of("Music", "Ringtones"), rows(list));
        assertEquals(View.GONE, picker.findViewById(R.id.explorer_up_icon).getVisibility());

        clickRow(list, "Music");
        assertEquals("Music", current());
        assertEquals(List.of(), rows(list));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.explorer_up_icon).getVisibility());

        // Creating a folder inside Music also enters the new folder, so the title changes to
        // Clips.
        createFolder("Clips");
        assertTrue(new File(SDCARD, "Music/Clips").isDirectory());
        assertEquals("Clips", current());

        // Going up needs no idle here: the title and list already show Music and its one child
        // when the asserts run.
        picker.findViewById(R.id.explorer_up).performClick();
        assertEquals("Music", current());
        assertEquals(List.of("Clips"), rows(list));

        picker.findViewById(R.id.explorer_select).performClick();
        idle();
        // Select returns the folder being shown, Music, not the Clips row listed in it; the demo
        // reports the full path in a toast and the picker closes.
        assertEquals("Selected Dir: " + new File(SDCARD, "Music").getPath(), ShadowToast.getTextOfLatestToast());
        assertNull(demo.getFragmentManager().findFragmentByTag("ExplorerDialog"));
    }

    @Test
    public void invalidOrUnusableFolderNamesCreateNothing() throws Exception {
        String invalid = demo.getString(R.string.explorer_invalid_name);
        // A slash or a question mark makes the name invalid, and the name is passed as the
        // assertion message so a failure shows which one.
        for (String name : new String[]{"a/b", "what?"}) {
            createFolder(name);
            assertEquals(name, invalid, ShadowToast.getTextOfLatestToast());
        }
        // song.mp3 already exists as a file at the root, so this name passes validation but
        // creating the folder fails with the error toast.
        createFolder("song.mp3");
        assertEquals(demo.getString(R.string.explorer_create_folder_error), ShadowToast.getTextOfLatestToast());
        // None of the three attempts added a row or left the root.
        assertEquals(List.of("Music", "Ringtones"), rows((ListView) picker.findViewById(R.id.list_view)));
        assertEquals(SDCARD.getName(), current());
        // an existing folder's name is not an error: the picker goes into it
        createFolder("Ringtones");
        assertEquals("Ringtones", current());
    }

    /** A start folder outside the storage root is not taken: the picker opens at the root. */
    @Test
    public void startFolderOutsideTheRootOpensAtTheRoot() {
        File outside = new File(SDCARD.getParentFile(), "outside-sdcard");
        outside.mkdirs();
        // showExplorer is given a start folder that is a sibling of the root; the zero and null
        // arguments are passed through unchanged.
        FileExplorerDialog.showExplorer(demo.getFragmentManager(), outside.getPath(), 0, null);
        idle();
        picker = demo.getFragmentManager().findFragmentByTag("ExplorerDialog").getView();
        assertEquals(SDCARD.getName(), current());
        assertEquals(View.GONE, picker.findViewById(R.id.explorer_up_icon).getVisibility());
    }

    /** A storage root that cannot be listed shows an empty list. */
    @Test
    public void unreadableRootShowsAnEmptyList() throws Exception {
        legacyStorage();
        // legacyStorage leaves the root empty so delete succeeds; a plain file in its place makes
        // the root exist but unlistable as a directory.
        assertTrue(SDCARD.delete() && SDCARD.createNewFile());
        demo.findViewById(R.id.select_folder).performClick();
        idle();
        picker = demo.getFragmentManager().findFragmentByTag("ExplorerDialog").getView();
        assertEquals(List.of(), rows((ListView) picker.findViewById(R.id.list_view)));
    }

    @Test
    public void pickerClosesWhileStoragePermissionsAreMissing() {
        // The permissions are taken away after the picker opened; the next navigation click makes
        // the picker close instead of entering Music.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionsRequestActivity.requiredPermissions);
        clickRow((ListView) picker.findViewById(R.id.list_view), "Music");
        assertNull(demo.getFragmentManager().findFragmentByTag("ExplorerDialog"));
    }
}
