/*
 * Exercises the device audio list, RingtoneSelect, as the home screen's tool entries open it, with
 * rows seeded through FromHome into Robolectric's media store. Two helpers read the listed titles
 * from column 2 of each row's cursor, and another drives a row's popup menu by finding the
 * ListView inside the latest popup window. The tests cover pull-to-refresh and search, the row
 * menu actions, picking a file from another app, sharing a file outside external storage, the tool
 * each home entry opens, and the AudioSearchCursor query itself. Loads and dialogs that finish
 * later are awaited with waitFor or main-looper idling before any assertion.
 */
package com.galvolix.mp3cutter.activity;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvolix.audiocutter.activity.AudioTrimActivity;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.R;
import com.ipaulpro.afilechooser.utils.DeleteFileActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.media.AudioSearchCursor;
import app.res2.MusicPlayerFragment;
import app.util.DisplayUtils;

/** The audio list as the home screen opens it: the device's audio, search, refresh, the row menu. */
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {
    /**
     * The Robolectric application, fetched again for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ToolRun.setUp runs here too, before any screen is opened.
        ToolRun.setUp(app);
    }

    /** The listed titles; a set, as Robolectric's media store answers the internal volume with the same rows. */
    static Set<String> titles(RingtoneSelect list) {
        ListView rows = list.findViewById(R.id.music_list);
        // A TreeSet drops the repeated rows and sorts the rest, so equality with Set.of ignores
        // order.
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Column 2 of the adapter's cursor row is the title.
            titles.add(((Cursor) rows.getAdapter().getItem(i)).getString(2));
        }
        return titles;
    }

    /** Home → Cut: the files are listed; a pull reloads (a file added since shows); search narrows. */
    @Test
    public void listShowsTheFilesRefreshesOnPullAndSearches() throws Exception {
        FromHome.addAudio("alpha.mp3", "Alpha song", 2);
        FromHome.addAudio("beta.mp3", "Beta song", 3);
        RingtoneSelect list = FromHome.openList(R.id.tool_cut);
        assertEquals(Set.of("Alpha song", "Beta song"), titles(list));
        assertFalse(list.findViewById(R.id.no_data).isShown());

        // Added after the list loaded, so it only appears if the pull really reloads.
        FromHome.addAudio("gamma.mp3", "Gamma", 1);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        // All events share one timestamp; the drag moves from y 50 down to 700 in steps of 40, far
        // past a small pull.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 700; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(swipe.isRefreshing());
        // the display's part: the spinner's animation ends (Robolectric draws no frames), and the
        // layout tells the screen of the pull
        View spinner = swipe.getChildAt(1);
        // onAnimationEnd is not public on View, so reflection makes it callable.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        // The reload runs off the main thread, so the test polls until refreshing stops.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Set.of("Alpha song", "Beta song", "Gamma"), titles(list));

        list.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The query is set without submitting, so the list filters as typed; "bet" matches only
        // Beta song.
        FromHome.searchView(list.getWindow().getDecorView()).setQuery("bet", false);
        waitFor(() -> titles(list).size() == 1);
        assertEquals(Set.of("Beta song"), titles(list));
        // A term matching nothing empties the list and shows the no_data view.
        FromHome.searchView(list.getWindow().getDecorView()).setQuery("nothing like it", false);
        waitFor(() -> titles(list).isEmpty());
        assertTrue(list.findViewById(R.id.no_data).isShown());
    }

    /** Opens the row's menu and chooses the item. */
    private void choose(RingtoneSelect list, String title, int itemId) {
        choose(list, title, itemId, null);
    }

    /** Opens the row's menu, lets the list draw the other row while the menu is open, then chooses the item. */
    private void choose(RingtoneSelect list, String title, int itemId, String drawn) {
        // Idling after the tap lets the popup show before its content is searched.
        FromHome.row(list, title).findViewById(R.id.row_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.music_list);
        // With drawn null the loop is skipped; otherwise the first row titled drawn is bound
        // through getView, as the list does when it redraws.
        for (int i = 0; drawn != null && i < rows.getAdapter().getCount(); i++) {
            if (drawn.equals(((Cursor) rows.getAdapter().getItem(i)).getString(2))) {
                rows.getAdapter().getView(i, null, rows);
                break;
            }
        }
        // The menu items sit inside the popup's content view, so the first ListView below it is
        // searched for.
        ListView items = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // The click uses the item's own view, position and id, then idles so the chosen
                // action runs before returning.
                items.performItemClick(items.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means no item had that id, so the test fails rather than carrying on with
        // nothing chosen.
        throw new AssertionError("no such menu item");
    }

    /**
     * Depth-first search returning the first ListView at or below the view, or null when none is
     * found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The row menu: play opens the player, share the chooser, set default after the settings grant, delete. */
    @Test
    public void rowMenuPlaysSharesSetsTheDefaultRingtoneAndDeletes() throws Exception {
        File tone = FromHome.addAudio("tone.mp3", "Tone", 1);
        File other = FromHome.addAudio("other.mp3", "Other", 1);
        RingtoneSelect list = FromHome.openList(R.id.tool_cut);

        // Every media source is reported as 1000 ms long with no preparation delay, so the shadow
        // player can prepare the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        choose(list, "Tone", R.id.play_music);
        // The player is a dialog fragment found by its tag.
        MusicPlayerFragment player = (MusicPlayerFragment) list.getSupportFragmentManager().findFragmentByTag("MusicPlayer");
        assertTrue(player.getDialog().isShowing());
        // Dismissing and idling closes the player so the next menu opens on the list.
        player.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The share item starts a chooser whose wrapped EXTRA_INTENT is the ACTION_SEND checked
        // below.
        choose(list, "Tone", R.id.share_music);
        // (every start is also listed as one for a result, with request code -1)
        Intent send = shadowOf(list).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(tone.getName()));

        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies write-settings access, so choosing set default first asks for the
        // grant.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        choose(list, "Tone", R.id.default_ringtone);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult grant = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.intent.getAction());
        // 1000 is the request code the list matches the grant result on.
        assertEquals(1000, grant.requestCode);
        // Access is allowed before the result is delivered, so the list finds it granted on
        // return.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(list).receiveResult(grant.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone now resolves to Tone's file path.
        assertEquals(tone.getPath(), DisplayUtils.getFilePath(app, ringtone));

        // the list draws the Tone row while Other's menu is open: Other is still the one deleted
        choose(list, "Other", R.id.delete_msic, "Tone");
        Intent delete = shadowOf(list).getNextStartedActivityForResult().intent;
        // Building DeleteFileActivity from the list's delete intent carries out the deletion.
        Robolectric.buildActivity(DeleteFileActivity.class, delete).setup();
        assertFalse(other.exists());
        assertTrue(tone.exists());
        // The list reloads later, so the test waits for one row before checking which remains.
        waitFor(() -> titles(list).size() == 1);
        assertEquals(Set.of("Tone"), titles(list));
    }

    /**
     * The latest dialog's message text while it is showing, otherwise null; waits poll it.
     */
    private static String message() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Pick file: another app's pick that isn't audio is refused, by its type or, with none, by its content. */
    @Test
    public void pickedFileThatIsNotAudioIsRefused() throws Exception {
        FromHome.addAudio("alpha.mp3", "Alpha song", 1);
        RingtoneSelect list = FromHome.openList(R.id.tool_cut);
        String refused = app.getString(R.string.audio_type_message);
        File text = new File(app.getCacheDir(), "notes.txt");
        File bare = new File(app.getCacheDir(), "notes");
        // Both files hold plain text, so each pick must end in the refusal message.
        for (File file : new File[]{text, bare}) {
            Files.write(file.toPath(), "not a song\n".getBytes());
            shadowOf(list).clickMenuItem(R.id.action_pick_file);
            ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
            // 1001 is the request code the list matches the pick result on.
            assertEquals(1001, pick.requestCode);
            // The started intent wraps the ACTION_GET_CONTENT request, so it is read from
            // EXTRA_INTENT.
            Intent asked = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            waitFor(() -> refused.equals(message()));
            // Dismissing the dialog keeps the next pass's wait from passing on this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Pick file: another app's content Uri, which has no path, is copied and the tool opens the copy. */
    @Test
    public void pickedContentOfAnotherAppOpensTheToolWithACopy() throws Exception {
        File song = FromHome.addAudio("alpha.mp3", "Alpha song", 1);
        RingtoneSelect list = FromHome.openList(R.id.tool_cut);
        // A content Uri with no file path, backed by the song's bytes through the shadow content
        // resolver.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/audio:42");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(song));
        shadowOf(list).clickMenuItem(R.id.action_pick_file);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // Clearing the started list removes the picker's start, so the next started activity is
        // the tool.
        shadowOf(list).clearNextStartedActivities();
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The copy is made off the main thread, so the test waits for a start.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TrimDoneActivity.class.getName(), opened.getComponent().getClassName());
        File copy = new File(opened.getDataString());
        assertEquals(app.getCacheDir(), copy.getParentFile());
        // Files.mismatch returns -1 only for identical content, so the copy matches the song byte
        // for byte.
        assertEquals(-1, Files.mismatch(song.toPath(), copy.toPath()));
    }

    /** Share of a system sound, a file outside the external storage: the chooser gets a readable stream. */
    @Test
    public void shareOfAFileOutsideTheExternalStorageGivesAReadableStream() throws Exception {
        // The file sits under the app's data directory, outside external storage.
        File sound = make(new File(app.getDataDir(), "media/Chime.ogg"), "-f", "lavfi", "-i", "sine=duration=1");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "Chime.ogg");
        row.put(MediaStore.Audio.Media.DURATION, 1000);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
        // (Robolectric's media store files every insert under the external storage)
        row.put(MediaStore.Audio.Media.DATA, sound.getPath());
        app.getContentResolver().update(uri, row, null, null);
        RingtoneSelect list = FromHome.openList(R.id.tool_cut);
        choose(list, "Chime", R.id.share_music);
        Intent send = shadowOf(list).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri must open through the resolver and yield exactly the file's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(sound.toPath()), in.readAllBytes());
        }
    }

    /** A tap hands the file to the tool of the home entry (ACTION_TYPE 1 cut, 3 amplify, 4 convert). */
    @Test
    public void tappedFileOpensTheToolOfTheHomeEntry() throws Exception {
        File song = FromHome.addAudio("song.mp3", "Song", 2);
        // Each row pairs a home entry with the activity a tap on a row should start.
        Object[][] tools = {{R.id.tool_cut, TrimDoneActivity.class}, {R.id.tool_amplify, Amplifier.class},
                {R.id.tool_convert, AudioConverter.class}};
        for (Object[] tool : tools) {
            RingtoneSelect list = FromHome.openList((Integer) tool[0]);
            FromHome.row(list, "Song").performClick();
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertEquals(((Class<?>) tool[1]).getName(), opened.getComponent().getClassName());
            assertEquals(song.getPath(), opened.getDataString());
            // The cut entry opens TrimDoneActivity, which then starts AudioTrimActivity for a
            // result.
            if (tool[1] == TrimDoneActivity.class) {
                TrimDoneActivity done = Robolectric.buildActivity(TrimDoneActivity.class, opened).setup().get();
                Intent editor = shadowOf(done).getNextStartedActivityForResult().intent;
                assertEquals(AudioTrimActivity.class.getName(), editor.getComponent().getClassName());
            } else {
                // the tool probes the file it was given and shows no error
                Activity screen = Robolectric.buildActivity(((Class<?>) tool[1]).asSubclass(Activity.class), opened)
                        .setup().get();
                // Passes once the latest dialog is not a progress dialog, or no showing dialog has
                // a message.
                waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || message() == null);
                ToolRun.idle();
                assertFalse(screen.isFinishing());
                assertNull(message());
            }
        }
    }

    /**
     * Runs AudioSearchCursor directly, outside any screen, and collects column 2 of every row;
     * try-with-resources closes the cursor.
     */
    private static Set<String> found(String term) {
        Set<String> titles = new TreeSet<>();
        try (Cursor c = AudioSearchCursor.create(RuntimeEnvironment.getApplication(), term).loadCursor()) {
            while (c.moveToNext()) titles.add(c.getString(2));
        }
        return titles;
    }

    /** The query: the term in the title or the file name; rows of no length left out; "%" finds nothing; no permission, no query. */
    @Test
    public void searchQueryMatchesTitleOrFileName() throws Exception {
        FromHome.addAudio("alpha.mp3", "Alpha song", 1);
        FromHome.addAudio("zeta.mp3", "Untitled", 1);
        // A zero-duration row whose title contains Alpha, inserted straight into the media store.
        ContentValues silent = new ContentValues();
        silent.put(MediaStore.Audio.Media.DISPLAY_NAME, "alpha-empty.mp3");
        silent.put(MediaStore.Audio.Media.TITLE, "Alpha empty");
        silent.put(MediaStore.Audio.Media.DURATION, 0);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, silent);

        // The empty term lists every row except the zero-duration one.
        assertEquals(Set.of("Alpha song", "Untitled"), found(""));
        // Matching ignores case: ALPHA finds Alpha song, and the zero-length Alpha empty stays
        // out.
        assertEquals(Set.of("Alpha song"), found("ALPHA"));
        // zeta is only in the file name, since that row's title is Untitled.
        assertEquals(Set.of("Untitled"), found("zeta"));
        // A term holding % gets a null cursor, not an empty one.
        assertNull(AudioSearchCursor.create(app, "50%").loadCursor());
        // Once the required permissions are denied, even the empty term gets a null cursor.
        shadowOf(app).denyPermissions(PermissionsRequestActivity.requiredPermissions);
        assertNull(AudioSearchCursor.create(app, "").loadCursor());
    }
}
