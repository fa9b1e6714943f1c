/*
 * Covers the report screen shown after conversions and the built-in MusicPlayerFragment it falls
 * back to. Tasks are built with chosen statuses, and their output files are made through make with
 * ffmpeg's lavfi sine source. The tasks go to ConvertReportActivity through its intent, and each
 * row is checked for its status text and for whether the open control shows. Sharing and opening
 * are checked through the intents the report starts and a fake audio app registered with the
 * package manager. Removing that app makes opening fall through to the player fragment, whose
 * views, audio focus requests and MediaPlayer count are checked under ShadowMediaPlayer's
 * simulated playback.
 */
package com.galvolix.fmpegmediaconverter;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.fmpegmediaconverter.activity.ConvertReportActivity;
import com.galvolix.mp3cutter.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.res2.DrawableIds;
import app.res2.MusicPlayerFragment;
import app.res2.ViewIds;
import purchase.InAppBillingManager;
import resources.ResourceIds;
import tasks.ConvertTask;

@RunWith(RobolectricTestRunner.class)
public class ConvertReportTest {

    private static ConvertTask task(File output, ConvertTask.TaskStatus status) {
        // The status field is set directly after create, so a row can be shown in any state
        // without running a conversion.
        ConvertTask task = ConvertTask.create(null, output.getPath(), 3000);
        task.status = status;
        return task;
    }

    private static void idle() {
        // Runs whatever is queued on the main looper, so posted UI work and results land before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The report shows each output's state; a result is shared, and opened with an app or in the built-in player. */
    @Test
    public void reportSharesAndOpensAnOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the storage permissions up front keeps the report and the player from starting
        // a permission request.
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        Field billing = InAppBillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        // The billing manager's static field named instance is set to null by reflection, so this
        // test starts without an object left there by earlier code in the same process.
        billing.set(null, null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/Mp3Cutter");
        // Only song.mp3 is actually created; gone.mp3 and full.mp3 never exist on disk.
        File song = make(new File(dir, "song.mp3"), "-f", "lavfi", "-i", "sine=duration=3");
        Intent intent = ConvertReportActivity.createIntent(app, new ConvertTask[]{
                task(song, ConvertTask.TaskStatus.SUCCESS),
                task(new File(dir, "gone.mp3"), ConvertTask.TaskStatus.SUCCESS),
                task(new File(dir, "full.mp3"), ConvertTask.TaskStatus.NO_LEFT_SPACE_ERROR)}, null);
        ConvertReportActivity report = Robolectric.buildActivity(ConvertReportActivity.class, intent).setup().get();
        RecyclerView list = report.findViewById(ResourceIds.reportList);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Expected notes by row: an existing successful output shows none, a successful one whose
        // file is missing shows the missing-file note, and the no-space status shows its own note;
        // only the first row offers open.
        String[] notes = {"", app.getString(R.string.convert_missing_file), app.getString(R.string.convert_no_space_left)};
        for (int i = 0; i < 3; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(notes[i], ((TextView) item.findViewById(ResourceIds.statusText)).getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, item.findViewById(ResourceIds.openContainer).getVisibility());
        }

        // share: the chooser offers the file to an app that takes audio, which can read it
        ComponentName audioApp = new ComponentName("org.example.audio", "org.example.audio.Main");
        // The package manager is told of one activity that accepts SEND and VIEW for any audio
        // type, so the chooser and the open action have a target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(audioApp);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_VIEW}) {
            IntentFilter takesAudio = new IntentFilter(action);
            takesAudio.addCategory(Intent.CATEGORY_DEFAULT);
            takesAudio.addDataType("audio/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(audioApp, takesAudio);
        }
        row.findViewById(ResourceIds.itemShareButton).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, whose type is the specific
        // audio/mpeg rather than a wildcard.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // (not closed: closing a provider's stream needs java.io opened to Robolectric)
        InputStream shared = app.getContentResolver().openInputStream(stream);
        // Reading the shared content URI through the resolver must give the same bytes as the
        // file, so the URI points at the real output.
        assertArrayEquals(Files.readAllBytes(song.toPath()), shared.readAllBytes());

        // open: the audio goes to the apps that play audio
        idle();
        row.findViewById(ResourceIds.itemOpenButton).performClick();
        Intent view = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(stream, view.getData());
        assertEquals("audio/*", view.getType());

        // with no such app on the device, the built-in player opens and plays it
        shadowOf(app.getPackageManager()).removeActivity(audioApp);
        // With checkActivities on, starting an intent that nothing resolves throws, as on a device
        // without a player, and the report then opens its own player.
        shadowOf(app).checkActivities(true);
        // Every source is simulated as 3000 ms long and prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        idle();
        row.findViewById(ResourceIds.itemOpenButton).performClick();
        idle();
        MusicPlayerFragment player = (MusicPlayerFragment) report.getSupportFragmentManager().findFragmentByTag("MusicPlayer");
        View dialog = player.getDialog().getWindow().getDecorView();
        assertEquals("song.mp3", ((TextView) dialog.findViewById(ViewIds.titleView)).getText().toString());
        ImageView playPause = dialog.findViewById(ViewIds.playPauseButton);
        // The pause icon shows while the song is playing.
        assertEquals(DrawableIds.iconPause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // After 1.5 s of simulated time the elapsed label counts whole seconds and reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", ((TextView) dialog.findViewById(ViewIds.elapsedTimeView)).getText().toString());
        // Tapping the controls area pauses playback, so the icon turns back to play.
        dialog.findViewById(ViewIds.controlsContainer).performClick();
        assertEquals(DrawableIds.iconPlay, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    private static AppCompatActivity playSong(Application app) throws Exception {
        // The song is put in the cache dir, and the player is shown from its path without any
        // report screen.
        File song = make(new File(app.getCacheDir(), "song.mp3"), "-f", "lavfi", "-i", "sine=duration=3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MusicPlayerFragment.show(activity, song.getPath(), false);
        idle();
        return activity;
    }

    /** The built-in player asks for the music stream's focus, and asks again after another app took it for good. */
    @Test
    public void playerAsksForMusicFocusAgainAfterLosingIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        AppCompatActivity activity = playSong(app);
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        // The player's first focus request is for the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, first.streamType);

        // AUDIOFOCUS_LOSS is the permanent loss; the next tap on the controls must file a new
        // request rather than reuse the old one.
        first.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        MusicPlayerFragment player = (MusicPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("MusicPlayer");
        player.getDialog().findViewById(ViewIds.controlsContainer).performClick();
        assertNotSame(first, audio.getLastAudioFocusRequest());
    }

    /** The storage grant asked for at the first load reloads the song's details but keeps its one player. */
    @Test
    public void storageGrantKeepsTheOnePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permissions denied, the player's first load starts the permission screen for a
        // result.
        shadowOf(app).denyPermissions(PermissionsRequestActivity.requiredPermissions);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so a second one made by the reload
        // would show up.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppCompatActivity activity = playSong(app);
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        // After the grant is returned and the reload has run, still exactly one MediaPlayer
        // exists.
        assertEquals(1, players.size());
    }
}
