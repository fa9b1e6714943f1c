/*
 * Robolectric tests that drive the done screen and the contact chooser against in-memory SQLite
 * tables, registered as content providers under the media store and contacts authorities. Each
 * test registers a provider, fills it with a generated sound file or contact rows, and builds the
 * activity. It then clicks through dialogs, running the main looper after each click. Finally it
 * reads the outcome back from the provider, the default ringtone settings or the started intents.
 * The FileProvider's static folder cache is cleared before and after each test. The write-settings
 * app op is set to denied whenever a done screen is built.
 */
package com.galvolix.mp3cutter.activity;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.galvolix.mp3cutter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.ActionMenuDialog;

@RunWith(RobolectricTestRunner.class)
public class DoneScreensTest {
    /**
     * Set afresh in setUp from Robolectric's application for the running test.
     */
    private Application app;

    /** One SQLite table behind a content provider: the system's media or contacts provider. */
    public abstract static class TableProvider extends ContentProvider {
        /**
         * Opened in onCreate; SQLiteDatabase.create(null) gives a memory-only database, so each
         * registered provider starts empty.
         */
        SQLiteDatabase db;
        /** Every cursor the provider handed out. */
        final List<Cursor> cursors = new ArrayList<>();

        /**
         * The SQL column list placed after the _id key in the CREATE TABLE statement; onCreate
         * reads it before any row exists.
         */
        abstract String columns();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The table is always named t, and _id is the rowid alias, so the id an insert returns
            // is the id later parsed from the uri.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + columns() + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is not used: a uri naming one row still queries the whole table unless the
            // selection narrows it.
            Cursor cursor = db.query("t", projection, selection, args, null, null, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri; the first insert on a media collection
            // uri gives that uri plus /1, while a failed insert appends -1.
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("t", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("t", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Reads one column of the row with the given id straight from the table, bypassing query,
         * so these reads are never added to cursors; returns null when no such row exists.
         */
        String column(String column, long id) {
            try (Cursor c = db.query("t", new String[]{column}, "_id=" + id, null, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }

    /** The media store's audio rows, with their files. */
    public static class MediaProvider extends TableProvider {
        String columns() {
            return "_data, title, _size, mime_type, artist, is_ringtone, is_notification, is_alarm, is_music";
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the row's stored mime_type, found by the numeric last segment of
            // the uri; parseId throws if that segment is not a number.
            return column("mime_type", ContentUris.parseId(uri));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the path stored in _data, always read-only, whatever mode the caller asks for.
            return ParcelFileDescriptor.open(new File(column("_data", ContentUris.parseId(uri))),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Phone rows of the contacts; a contact's update goes to all its phone rows. */
    public static class ContactsProvider extends TableProvider {
        String columns() {
            return "contact_id INTEGER, display_name, data1, photo_uri, starred, custom_ringtone, has_phone_number";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The caller's selection is replaced by the uri's last segment as contact_id. An
            // update on contact 10 therefore changes both of its phone rows and returns 2.
            return db.update("t", values, "contact_id=?", new String[]{uri.getLastPathSegment()});
        }

        /**
         * Adds one phone row; has_phone_number is 0 only when the number is null, and starred
         * always starts at 0.
         */
        void add(long contactId, String name, String number) {
            ContentValues row = new ContentValues();
            row.put("contact_id", contactId);
            row.put("display_name", name);
            row.put("data1", number);
            row.put("starred", 0);
            row.put("has_phone_number", number == null ? 0 : 1);
            db.insert("t", null, row);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The cache is cleared before the test so the new application's folders are the ones
        // FileProvider reads.
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        forgetFileProviderRoots();
    }

    /**
     * The file provider keeps the folders of the first app that used it, and each test has an app
     * of its own: it starts and leaves with none.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reaches FileProvider's static sCache map by reflection; getDeclaredField throws if the
        // field does not exist.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The user's answer on the system's "modify system settings" screen. */
    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Denial is recorded as MODE_ERRORED, allowance as MODE_ALLOWED, for this app's uid and
        // package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The done screen sent the user to the settings screen, where the grant is given. */
    private void grantOnTheSettingsScreen(Activity done) {
        // getNextStartedActivityForResult consumes the started intent, so each call checks a new
        // request.
        Intent grant = shadowOf(done).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", grant.getAction());
        allowWriteSettings(true);
        // The grant is stored before RESULT_OK is delivered, so the screen sees the permission
        // when it handles the result.
        shadowOf(done).receiveResult(grant, Activity.RESULT_OK, null);
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The done screen for a saved file of the given kind, with the settings grant not yet given. */
    private DoneActivity doneScreenFor(File saved, int fileKind) {
        // Starts denied, so any write to the settings has to pass through the settings screen
        // first.
        allowWriteSettings(false);
        // The data is a plain file path, not a content uri; the tests pass file_kind 1 for a
        // ringtone and 2 for a notification sound.
        Intent intent = new Intent(app, DoneActivity.class).setData(Uri.parse(saved.getPath())).putExtra("file_kind", fileKind);
        return Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
    }

    private static void choose(int buttonId) {
        // Throws ClassCastException if the latest dialog is not the options menu.
        ActionMenuDialog options = (ActionMenuDialog) ShadowDialog.getLatestDialog();
        options.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A saved ringtone: make default (after the settings grant), share, and assign to a contact. */
    @Test
    public void doneScreenMakesDefaultSharesAndOpensTheContactChooser() throws Exception {
        // Registered under the media store authority, so the screen's media queries and inserts
        // land in this table.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // ffmpeg writes a one-second sine tone into the app's own ringtones folder.
        File tone = make(new File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "tone.mp3"),
                "-f", "lavfi", "-i", "sine=duration=1");
        DoneActivity done = doneScreenFor(tone, 1);
        // the file got its media store row, which is what the screen works with
        Uri ringtone = done.ringtoneUri;
        assertEquals(tone.getPath(), media.column("_data", ContentUris.parseId(ringtone)));
        // the look-up that found no row closed its cursors
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }

        // the options open by themselves; make default asks for the settings grant first
        choose(R.id.button_make_default);
        answerYes();
        grantOnTheSettingsScreen(done);
        // Only the paths are compared, not the full uris.
        assertEquals(ringtone.getPath(), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getPath());

        // The options dialog closes after each choice, so it is reopened from the options button.
        done.findViewById(R.id.options).performClick();
        choose(R.id.button_share);
        // The share intent is wrapped in a chooser and is read from its EXTRA_INTENT.
        Intent share = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The assertion message is the uri, so a failure shows what was actually shared.
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.galvolix.mp3cutter.fileprovider/")
                && stream.getPath().endsWith("/tone.mp3"));

        done.findViewById(R.id.options).performClick();
        choose(R.id.button_choose_contact);
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(ringtone, chooser.getData());
    }

    /** A saved notification sound: yes asks for the settings grant first, then sets the default notification. */
    @Test
    public void doneScreenSetsTheNotificationAfterTheSettingsGrant() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File sound = make(new File(app.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), "ding.mp3"),
                "-f", "lavfi", "-i", "sine=duration=1");
        DoneActivity done = doneScreenFor(sound, 2);
        // Two confirmations are answered here before the settings screen is reached.
        answerYes();
        answerYes();
        grantOnTheSettingsScreen(done);
        assertEquals(done.ringtoneUri.getPath(),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).getPath());
    }

    /** Contacts with numbers are listed once each; search narrows them; a tap sets that contact's ringtone. */
    @Test
    public void contactChooserSearchesAndSetsTheContactsRingtone() throws Exception {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Contact 10 has two phone rows with differently formatted numbers, and contact 13 has
        // none. With 10 listed once and 13 left out, three entries are expected.
        contacts.add(10, "Anna Smith", "+1 555-0101");
        contacts.add(10, "Anna Smith", "+15550101");
        contacts.add(11, "Joanne Park", "555 0102");
        contacts.add(12, "Bob Jones", "555 0103");
        contacts.add(13, "No Number", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Uri ringtone = Uri.parse("content://media/external/audio/media/7");
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent(Intent.ACTION_EDIT, ringtone)).setup().get();
        ListView list = chooser.findViewById(R.id.list);
        // The list loads asynchronously, so the test waits for the adapter to show three entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // the search field opens from the action bar; the list follows the typed text
        chooser.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        // The upper-case query still matches Anna Smith only, so matching ignores case; Joanne
        // Park contains "anne", not "anna".
        FromHome.searchView(chooser.getWindow().getDecorView()).setQuery("ANNA", false);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Lays out the list's rows so that getChildAt returns a view.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.success_contact_ringtone) + " Anna Smith", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
        try (Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"contact_id", "custom_ringtone"}, "custom_ringtone IS NOT NULL", null, null)) {
            // ContactsProvider.update writes to every row of contact 10, so both of its phone rows
            // carry the ringtone uri.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(10, c.getLong(0));
            assertEquals(ringtone.toString(), c.getString(1));
        }
    }
}
