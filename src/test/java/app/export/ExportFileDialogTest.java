/*
 * Robolectric tests of the export dialog that asks where and under which name an output file is
 * saved. Each test opens it through showExportDialogWithMetaInfo for the "Mp3Cutter/Audio
 * Amplifier" folder and the "amplifier" tool, takes its view, types a name and clicks save. Every
 * ExportRecord the dialog returns lands in records, and the newest one is checked for path, name
 * and tags. Storage starts in legacy mode through FileExplorerDialogTest; the scoped tests switch
 * legacy off.
 */
package app.export;

import static app.filepicker.FileExplorerDialogTest.SDCARD;
import static app.filepicker.FileExplorerDialogTest.clickRow;
import static app.filepicker.FileExplorerDialogTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.filepicker.FileExplorerDialogTest;

import com.galvolix.mp3cutter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportFileDialogTest {

    private FragmentManager fragments;
    private final List<ExportRecord> records = new ArrayList<>();
    private View view;

    @Before
    public void setUp() throws Exception {
        FileExplorerDialogTest.legacyStorage();
        // Uses the platform FragmentManager because the dialog is an android.app.Fragment.
        fragments = Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager();
    }

    /** What an amplifier's "save" shows: its folder under the storage root, name, extension. */
    private void open(String prefix) {
        open(prefix, "mp3");
    }

    /**
     * view stays null when no dialog fragment was added, which the extension test relies on.
     */
    private void open(String prefix, String extension) {
        ExportFileDialog.showExportDialogWithMetaInfo(fragments, "Mp3Cutter/Audio Amplifier", "amplifier",
                prefix, extension, 0, records::add);
        idle();
        android.app.Fragment dialog = fragments.findFragmentByTag("ExportFileDialog");
        view = dialog == null ? null : dialog.getView();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private ExportRecord save(String name) {
        ((EditText) view.findViewById(R.id.export_file_name)).setText(name);
        view.findViewById(R.id.export_save).performClick();
        idle();
        // Returns the newest record, so a save that adds none returns an older record, or throws
        // if the list is empty.
        return records.get(records.size() - 1);
    }

    @Test
    public void savesNameWithExtensionAndTagsInTheFolderChosenWithThePicker() {
        new File(SDCARD, "Music").mkdir();
        open("AUD-123");
        assertEquals("AUD-123", text(R.id.export_file_name));
        assertEquals(".mp3", text(R.id.export_extension));
        assertEquals("/Mp3Cutter/Audio Amplifier/", text(R.id.export_path));

        // The picker lists the Music folder made under SDCARD; choosing that row and selecting
        // changes the shown path to "/Music/".
        view.findViewById(R.id.export_choose_dir).performClick();
        idle();
        View picker = fragments.findFragmentByTag("ExplorerDialog").getView();
        clickRow((ListView) picker.findViewById(R.id.list_view), "Music");
        picker.findViewById(R.id.explorer_select).performClick();
        idle();
        assertEquals("/Music/", text(R.id.export_path));

        // The toggle makes the advanced tag fields visible; the comment field gets "Album" and
        // comes back as the record's comment.
        view.findViewById(R.id.export_toggle_advanced).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.export_advanced_layout).getVisibility());
        ((EditText) view.findViewById(R.id.export_title)).setText("Title");
        ((EditText) view.findViewById(R.id.export_artist)).setText("Artist");
        ((EditText) view.findViewById(R.id.export_comment)).setText("Album");
        ExportRecord record = save("My clip");
        // The saved path joins the picked folder, the typed name and the dialog's extension.
        assertEquals(new File(SDCARD, "Music/My clip.mp3").getPath(), record.filePath);
        assertEquals("My clip.mp3", record.fileName);
        assertEquals("Title", record.title);
        assertEquals("Artist", record.artist);
        assertEquals("Album", record.comment);
        assertNull(fragments.findFragmentByTag("ExportFileDialog"));

        // the next save of the same tool opens in the folder used last
        open("AUD-124");
        assertEquals("/Music/", text(R.id.export_path));
    }

    @Test
    public void fileNamesAreCleanedFilledAndKeptApartFromExistingFiles() throws Exception {
        File folder = new File(SDCARD, "Mp3Cutter/Audio Amplifier");
        folder.mkdirs();
        // Because "AUD-1.mp3" already exists, the dialog suggests "AUD-11" instead of the given
        // prefix.
        new File(folder, "AUD-1.mp3").createNewFile();
        open("AUD-1");
        assertEquals("AUD-11", text(R.id.export_file_name));
        // Spaces at the ends are trimmed and "/" and ":" become "_", so " a/b:c " is saved as
        // "a_b_c.mp3".
        assertEquals("a_b_c.mp3", save(" a/b:c ").fileName);

        open("AUD-1");
        // An empty name is replaced by a 13-digit number before the extension.
        String stamped = save("").fileName;
        assertTrue(stamped, stamped.matches("\\d{13}\\.mp3"));
    }

    @Test
    public void scopedStorageSavesInTheMusicFolderAndOnlyExplainsWhy() {
        // With legacy storage off, the default path for an mp3 sits under Music.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        open("AUD-1");
        assertEquals("/Music/Mp3Cutter/Audio Amplifier/", text(R.id.export_path));

        view.findViewById(R.id.export_choose_dir).performClick();
        idle();
        // Under scoped storage the choose button opens no picker, only an alert whose message
        // names the fixed path.
        assertNull(fragments.findFragmentByTag("ExplorerDialog"));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = note.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("/Music/Mp3Cutter/Audio Amplifier/"));

        String music = new File(SDCARD, "Music/Mp3Cutter/Audio Amplifier").getPath();
        assertEquals(music + "/AUD-1.mp3", save("AUD-1").filePath);
    }

    /** A missing or one-character extension closes the dialog. */
    @Test
    public void missingOrOneCharacterExtensionClosesTheDialog() {
        // open reassigns view on each call, so each extension is checked on its own.
        for (String extension : new String[]{"", "a"}) {
            open("AUD-1", extension);
            assertNull(extension, view);
        }
    }

    /** Under scoped storage a file that is no picture, audio or video goes under the storage root. */
    @Test
    public void scopedStorageSavesOtherFilesUnderTheStorageRoot() {
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        // Both the shown path and the saved path lack the Music prefix that an mp3 gets under
        // scoped storage.
        open("AUD-1", "txt");
        assertEquals("/Mp3Cutter/Audio Amplifier/", text(R.id.export_path));
        assertEquals(new File(SDCARD, "Mp3Cutter/Audio Amplifier").getPath() + "/AUD-1.txt", save("AUD-1").filePath);
    }
}
