/*
 * Robolectric end-to-end tests of cutting audio. The done screen starts the trim editor for a
 * result, the editor cuts with the installed ffmpeg binary, and the result goes back to the done
 * screen, which shows the saved file and offers options such as default ringtone and share. Each
 * test starts from a real 20 s sine mp3 in the cache directory. Helpers open the editor from the
 * intent the done screen started, type times through the time dialog and save through the
 * name-and-kind dialog. Tests measure the saved file's length by probing it with FFmpegLocator.
 */
package com.galvolix.audiocutter;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.galvolix.audiocutter.activity.AudioTrimActivity;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.FfmpegInstall;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.activity.FromHome;
import com.galvolix.mp3cutter.activity.RingtoneSelect;
import com.galvolix.mp3cutter.activity.TrimDoneActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.FFmpegLocator;
import app.util.DisplayUtils;
import app.ui.KeywordIds;

@RunWith(RobolectricTestRunner.class)
public class CutTest {
    private Application app;
    private File song;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FfmpegInstall.install(app);
        // A 20 s tone at 440 Hz, so the editor's end time starts at 00:20 and the cuts below are
        // checked against that length.
        song = make(new File(app.getCacheDir(), "song.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=20");
    }

    /** Runs the main looper past the 200 ms in which the app's debounced views ignore clicks. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** The done screen as the audio list opens it: the file's path as the intent data. */
    private TrimDoneActivity openDone() {
        // The path is parsed as given, with no file scheme, as the intent data.
        Intent intent = new Intent(app, TrimDoneActivity.class).setData(Uri.parse(song.getPath()));
        return Robolectric.buildActivity(TrimDoneActivity.class, intent).setup().get();
    }

    private AudioTrimActivity openEditor(ShadowActivity.IntentForResult started) throws Exception {
        // The editor must have been started with request code 103; receiveResult later matches on
        // the same started intent.
        assertEquals(103, started.requestCode);
        AudioTrimActivity trim = Robolectric.buildActivity(AudioTrimActivity.class, started.intent).setup().get();
        TextView end = trim.findViewById(R.id.trim_end_time);
        // The editor reads the file's length asynchronously; the end label reaching 00:20 shows
        // that reading has finished.
        waitFor(() -> "00:20".equals(end.getText().toString()));
        return trim;
    }

    private void typeTime(AudioTrimActivity trim, int timeViewId, String seconds) {
        trim.findViewById(timeViewId).performClick();
        idle();
        // The time dialog is taken as the first fragment, so this relies on no other fragment
        // being attached; the seconds field takes whole seconds as text.
        DialogFragment dialog = (DialogFragment) trim.getSupportFragmentManager().getFragments().get(0);
        ((EditText) dialog.getDialog().findViewById(KeywordIds.secondsEdit)).setText(seconds);
        dialog.getDialog().findViewById(KeywordIds.trimSetButton).performClick();
        idle();
    }

    private Intent save(AudioTrimActivity trim, String name, int kind) throws Exception {
        trim.findViewById(R.id.trim_save).performClick();
        idle();
        // The latest dialog is the save dialog; the spinner position becomes the kind that comes
        // back as EXTRA_FILE_KIND in the result.
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        ((Spinner) choice.findViewById(KeywordIds.choiceSpinner)).setSelection(kind);
        ((EditText) choice.findViewById(KeywordIds.choiceTextField)).setText(name);
        choice.findViewById(KeywordIds.choiceOkButton).performClick();
        // Saving finishes the editor asynchronously, so this waits until it is finishing before
        // reading its result.
        waitFor(trim::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        return shadowOf(trim).getResultIntent();
    }

    @Test
    public void cutSevenSecondsAsRingtoneThenMakeItDefaultAndShareIt() throws Exception {
        TrimDoneActivity done = openDone();
        ShadowActivity.IntentForResult started = shadowOf(done).getNextStartedActivityForResult();
        AudioTrimActivity trim = openEditor(started);

        // The start is typed as 5 s and the end is then dragged, testing both ways of setting a
        // marker.
        typeTime(trim, R.id.trim_start_time, "5");
        // the end marker dragged 8 s to the left, over a track of known width
        View marker = trim.findViewById(R.id.trim_end_marker);
        View track = trim.findViewById(R.id.trim_track);
        // range is how far the marker can travel across the track, standing for 20 s; moving by
        // range × 8 / 20 takes the end from 20 s to 12 s, a 7 s selection from 00:05.
        float range = track.getWidth() - marker.getWidth();
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 - range * 8 / 20f, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500 - range * 8 / 20f, 10, 0));
        assertEquals("00:05", ((TextView) trim.findViewById(R.id.trim_start_time)).getText().toString());
        // Only the first five characters, mm:ss, are compared, since the end label may carry more
        // after the seconds.
        assertEquals("00:12", ((TextView) trim.findViewById(R.id.trim_end_time)).getText().toString().substring(0, 5));

        // preview plays from the start marker and stops at the end marker
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        TextView play = trim.findViewById(R.id.trim_play);
        play.performClick();
        assertEquals(app.getString(R.string.trim_stop), play.getText().toString());
        // Advancing 8 s passes the 7 s from 00:05 to 00:12, so playback has stopped and the button
        // reads play again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        assertEquals(app.getString(R.string.trim_play), play.getText().toString());

        // Kind 3 is saved under the public ringtones directory, as the check below on the parent
        // folder shows.
        Intent result = save(trim, "cut1", 3);
        File saved = new File(DisplayUtils.getFilePath(app, result.getData()));
        assertEquals("cut1.mp3", DisplayUtils.getDisplayName(app, saved.getPath()));
        assertEquals(3, result.getIntExtra(AudioTrimActivity.EXTRA_FILE_KIND, -1));
        long durationMs = FFmpegLocator.getInstance(app).fillClipInfo(new ClipInfo(saved.getPath())).durationMs;
        // The cut must be 7000 ms give or take 60 ms.
        assertTrue("duration " + durationMs, Math.abs(durationMs - 7000) <= 60);
        assertEquals(Environment.DIRECTORY_RINGTONES, saved.getParentFile().getName());

        // Delivering the editor's result makes the done screen show the saved name and open its
        // options dialog by itself.
        shadowOf(done).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.trim_process_path, "cut1.mp3"),
                ((TextView) done.findViewById(R.id.process_path)).getText().toString());
        // the options open by themselves: make default asks for the settings grant first
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With the write-settings op errored, make default first asks, then opens the system
        // screen for the grant instead of setting the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult grant = shadowOf(done).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.intent.getAction());
        // Allowing the op before the grant screen returns lets the done screen finish setting the
        // default on the result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(done).receiveResult(grant.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        done.findViewById(R.id.options).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
        idle();
        // Share starts a chooser whose EXTRA_INTENT is the send intent; its stream URI ends with
        // the saved file's name.
        Intent chooser = shadowOf(done).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith(saved.getName()));
    }

    /** A name with '#', tapped in the audio list: the editor reads the file and cuts it shorter. */
    @Test
    public void fileWithAHashInItsNameIsCutFromTheList() throws Exception {
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        // A 20 s track whose file name and title both hold a '#', which in a URI string would
        // start a fragment if not escaped.
        FromHome.addAudio("Track #1.mp3", "Track #1", 20);
        RingtoneSelect list = FromHome.openList(R.id.tool_cut);
        FromHome.row(list, "Track #1").performClick();
        TrimDoneActivity done = Robolectric.buildActivity(TrimDoneActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        AudioTrimActivity trim = openEditor(shadowOf(done).getNextStartedActivityForResult());
        // Starting at 15 s of 20 leaves 5000 ms, checked below to within 60 ms.
        typeTime(trim, R.id.trim_start_time, "15");
        File saved = new File(DisplayUtils.getFilePath(app, save(trim, "Track end", 0).getData()));
        long durationMs = FFmpegLocator.getInstance(app).fillClipInfo(new ClipInfo(saved.getPath())).durationMs;
        assertEquals(5000, durationMs, 60);
    }

    @Test
    public void notificationKindAsksToBeTheDefaultNotification() {
        TrimDoneActivity done = openDone();
        ShadowActivity.IntentForResult started = shadowOf(done).getNextStartedActivityForResult();
        // The editor is skipped and its result is fed in directly; kind 2 makes the done screen
        // ask to set the default notification sound.
        Intent result = new Intent().setData(Uri.fromFile(song)).putExtra(AudioTrimActivity.EXTRA_FILE_KIND, 2);
        shadowOf(done).receiveResult(started.intent, Activity.RESULT_OK, result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.set_default_notification),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void markersStayInTheFileAndAnEmptySelectionCannotBeSaved() throws Exception {
        TrimDoneActivity done = openDone();
        ShadowActivity.IntentForResult started = shadowOf(done).getNextStartedActivityForResult();
        AudioTrimActivity trim = openEditor(started);
        TextView start = trim.findViewById(R.id.trim_start_time);
        View startMarker = trim.findViewById(R.id.trim_start_marker);
        // a key press moves 0.1 s; the start can't go before the file
        startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("00:00", start.getText().toString());
        typeTime(trim, R.id.trim_start_time, "30");
        assertEquals("00:20", start.getText().toString());

        typeTime(trim, R.id.trim_start_time, "15");
        // An end of 10 s before a start of 15 s leaves an empty selection: save is disabled and a
        // click does not finish the editor.
        typeTime(trim, R.id.trim_end_time, "10");
        assertFalse(trim.findViewById(R.id.trim_save).isEnabled());
        trim.findViewById(R.id.trim_save).performClick();
        idle();
        assertFalse(trim.isFinishing());

        // cancel: back in the editor closes the done screen too
        trim.onBackPressed();
        assertTrue(trim.isFinishing());
        // Passing the editor's back-press result to the done screen makes it finish as well.
        shadowOf(done).receiveResult(started.intent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        assertTrue(done.isFinishing());
    }

    @Test
    public void remoteTrimReturnsTheSavedFileToTheCaller() throws Exception {
        Uri shared = Uri.parse("content://com.example.files/song.mp3");
        // The shadow resolver serves the song's bytes for this content URI, so the editor reads
        // the file without a real provider.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new FileInputStream(song));
        // The remote trim action makes the done screen finish with the saved file as its own
        // result instead of offering options.
        Intent intent = new Intent("com.galvolix.mp3cutter.ACTION_REMOTE_TRIM").setData(shared);
        TrimDoneActivity done = Robolectric.buildActivity(TrimDoneActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(done).getNextStartedActivityForResult();
        AudioTrimActivity trim = openEditor(started);
        Intent result = save(trim, "remote", 0);

        shadowOf(done).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // The returned data resolves to a real file on disk.
        assertTrue(new File(DisplayUtils.getFilePath(app, shadowOf(done).getResultIntent().getData())).isFile());
    }
}
