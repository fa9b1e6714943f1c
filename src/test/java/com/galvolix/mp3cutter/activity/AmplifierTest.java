/*
 * Tests the amplifier screen on a real MP3 made with ffmpeg: the dial and mode buttons, preview
 * playback, export, and error handling. setUp records every data source given to a MediaPlayer,
 * reporting 30 s for each, and every player created, so the tests can see which file plays. A
 * touch helper places events on the dial's rim by angle, and previewsDone waits for queued preview
 * work on AsyncTask's serial executor before idling the UI. Export runs through ToolRun's convert,
 * and ffprobe measures the resulting file's codec, tags and loudness against the source.
 */
package com.galvolix.mp3cutter.activity;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static com.galvolix.mp3cutter.activity.ToolRun.click;
import static com.galvolix.mp3cutter.activity.ToolRun.meanVolume;
import static com.galvolix.mp3cutter.activity.ToolRun.open;
import static com.galvolix.mp3cutter.activity.ToolRun.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.mp3cutter.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tasks.ConvertTask;

/** The amplifier as RingtoneSelect opens it (ACTION_TYPE 3): dial, preview, export, refusal. */
@RunWith(RobolectricTestRunner.class)
public class AmplifierTest {
    private Application app;
    private File song;
    private final List<DataSource> sources = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ToolRun.setUp(app);
        // Every data source is recorded and given a 30000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        // Players are kept in creation order; the last one is the preview player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // a quiet 40 s tone, so 8x stays below full scale
        song = make(new File(app.getCacheDir(), "quiet tone.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=40", "-af", "volume=0.1", "-ac", "2", "-b:a", "192k");
    }

    private static String text(Amplifier amp, int id) {
        return ((TextView) amp.findViewById(id)).getText().toString();
    }

    /** Touches the dial at an angle (degrees clockwise from 3 o'clock) near its rim. */
    private static void touch(View dial, int action, double degrees) {
        double r = Math.toRadians(degrees);
        // Points at 0.4 of the size from the centre, inside the rim; y grows downward, so angles
        // run clockwise.
        float x = (float) (dial.getWidth() / 2.0 + dial.getWidth() * 0.4 * Math.cos(r));
        float y = (float) (dial.getHeight() / 2.0 + dial.getHeight() * 0.4 * Math.sin(r));
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        dial.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Dial 0..1 over 130°..420° is gain 0.1..8.0 (10 %..800 %); the buttons set their own; Max exports 8x. */
    @Test
    public void dialAndModeButtonsSetTheGain() throws Exception {
        Amplifier amp = open(Amplifier.class, song);
        assertEquals("100.0%", text(amp, R.id.tv_value));
        assertEquals("Normal", text(amp, R.id.tv_mode));
        View dial = amp.findViewById(R.id.circle_bar);
        assertTrue(dial.getWidth() > 0);

        // 130 + 290 × 0.2 is 188°; the move to 275° is dial position 0.5.
        touch(dial, MotionEvent.ACTION_DOWN, 130 + 290 * 0.2);
        touch(dial, MotionEvent.ACTION_MOVE, 130 + 290 * 0.5);
        // 0.1 + 0.5 × (8.0 - 0.1) = 4.05, shown as 405.0%.
        assertEquals("405.0%", text(amp, R.id.tv_value));
        touch(dial, MotionEvent.ACTION_UP, 130 + 290 * 0.5);
        // Lifting the finger keeps the value reached by the move.
        assertEquals("405.0%", text(amp, R.id.tv_value));
        // the gap below the dial snaps to the nearer end: 800 % selects Max, 10 % Silent
        touch(dial, MotionEvent.ACTION_DOWN, 70);
        touch(dial, MotionEvent.ACTION_UP, 70);
        assertEquals("800.0%", text(amp, R.id.tv_value));
        assertEquals("Max", text(amp, R.id.tv_mode));
        // 120° is nearer the start at 130°, so it gives the lowest gain.
        touch(dial, MotionEvent.ACTION_DOWN, 120);
        touch(dial, MotionEvent.ACTION_UP, 120);
        assertEquals("10.0%", text(amp, R.id.tv_value));
        assertEquals("Silent", text(amp, R.id.tv_mode));

        click(amp, R.id.bt_normal);
        assertEquals("100.0%", text(amp, R.id.tv_value));
        assertEquals("Normal", text(amp, R.id.tv_mode));
        click(amp, R.id.bt_silent);
        assertEquals("10.0%", text(amp, R.id.tv_value));
        assertEquals("Silent", text(amp, R.id.tv_mode));
        click(amp, R.id.bt_max);
        assertEquals("800.0%", text(amp, R.id.tv_value));
        assertEquals("Max", text(amp, R.id.tv_mode));

        click(amp, R.id.btn_amplify);
        // Only the file name is given; the three tags are left empty.
        ToolRun.save(amp, "max", "", "", "");
        // The gain reaches the converter's arguments as volume=8.0.
        assertTrue(ToolRun.handedOver(amp).commands.getArgs().contains("volume=8.0"));
        assertTrue(amp.isFinishing());
    }

    /** Silent and Max render the first 30 s at their gain into a private WAV, which then plays. */
    @Test
    public void previewPlaysTheFirst30SecondsAtTheGain() throws Exception {
        Amplifier amp = open(Amplifier.class, song);
        // The preview file lives in the app's private amptmp directory.
        File preview = new File(app.getDir("amptmp", Context.MODE_PRIVATE), "amptmp.wav");
        double source = meanVolume(song);
        // Expected loudness change in dB: 0.1× is -20 and 8× is 20·log10(8) ≈ 18.06.
        Object[][] modes = {{R.id.bt_silent, -20.0}, {R.id.bt_max, 18.06}};
        for (Object[] mode : modes) {
            sources.clear();
            click(amp, (Integer) mode[0]);
            // Waits until a player has been given the preview file as its source.
            waitFor(() -> sources.contains(DataSource.toDataSource(preview.getPath())));
            assertTrue(players.get(players.size() - 1).isPlaying());
            Map<String, String> wav = probe(preview);
            assertEquals("pcm_s16le", wav.get("codec_name"));
            assertTrue(wav.get("duration"), Double.parseDouble(wav.get("duration")) <= 30.0);
            // Mean volume is compared with the source's within 0.5 dB.
            assertEquals((Double) mode[1], meanVolume(preview) - source, 0.5);
        }
        // pause and play again
        click(amp, R.id.iv_play);
        assertFalse(players.get(players.size() - 1).isPlaying());
        click(amp, R.id.iv_play);
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    /** Opened without a file, or before the scan answers: the buttons and the dial change the gain only. */
    @Test
    public void gainChangesWithoutASourceDoNotCrash() throws Exception {
        // Built without an intent, so there is no source file.
        Amplifier amp = Robolectric.buildActivity(Amplifier.class).setup().get();
        click(amp, R.id.bt_max);
        assertEquals("800.0%", text(amp, R.id.tv_value));
        click(amp, R.id.bt_silent);
        assertEquals("10.0%", text(amp, R.id.tv_value));
        click(amp, R.id.btn_amplify);
        // With no source, Amplify does not finish the screen.
        assertFalse(amp.isFinishing());
    }

    /** Normal before the Max preview's ffmpeg is done: no preview plays, no error; a failed preview shows the error. */
    @Test
    public void previewThatIsDroppedOrFailsLeavesThePlayButton() throws Exception {
        Amplifier amp = open(Amplifier.class, song);
        DataSource preview = DataSource.toDataSource(
                new File(app.getDir("amptmp", Context.MODE_PRIVATE), "amptmp.wav").getPath());
        // Normal follows at once, while the Max preview is still rendering.
        click(amp, R.id.bt_max);
        click(amp, R.id.bt_normal);
        previewsDone();
        // The dropped preview is never handed to a player.
        assertFalse(sources.contains(preview));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The play button is back, and no error dialog was raised.
        assertTrue(amp.findViewById(R.id.iv_play).isShown());

        // Deleting the source makes the next preview fail to read it.
        assertTrue(song.delete());
        click(amp, R.id.bt_max);
        previewsDone();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.read_file_failed),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue(amp.findViewById(R.id.iv_play).isShown());
        // After the failure, the progress bar is hidden again.
        assertFalse(amp.findViewById(R.id.progress_bar).isShown());
    }

    /** Waits until the previews queued so far have run, and their results reached the screen. */
    private static void previewsDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so the latch only counts down
        // after the previews queued before it have run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Delivers the previews' results posted to the main thread.
        ToolRun.idle();
    }

    /** Amplify: the batch converter writes an mp3 at the dial's gain, with the tags and the source's bitrate. */
    @Test
    public void amplifyWritesAnMp3AtTheChosenGain() throws Exception {
        Amplifier amp = open(Amplifier.class, song);
        View dial = amp.findViewById(R.id.circle_bar);
        // Dial position 0.5 is gain 4.05.
        touch(dial, MotionEvent.ACTION_DOWN, 130 + 290 * 0.5);
        touch(dial, MotionEvent.ACTION_UP, 130 + 290 * 0.5);
        click(amp, R.id.btn_amplify);
        ToolRun.save(amp, "louder", "Tone", "Tester", "Tests");
        ConvertTask task = ToolRun.convert(amp);

        assertEquals(ConvertTask.TaskStatus.SUCCESS, task.status);
        // The 40 s source comes out within 100 ms.
        assertEquals(40000, task.durationMs, 100);
        File out = new File(task.outputPath);
        // where the media store placed it
        assertTrue(out.getPath(), out.getParent().endsWith("Music/Mp3Cutter/Audio Amplifier")
                && out.getName().startsWith("louder") && out.getName().endsWith(".mp3"));
        Map<String, String> mp3 = probe(out);
        assertEquals("mp3", mp3.get("codec_name"));
        assertEquals("44100", mp3.get("sample_rate"));
        // The output keeps the source's 192 kbit/s bitrate.
        assertEquals("192000", mp3.get("bit_rate"));
        assertEquals("Tone", mp3.get("tag:title"));
        assertEquals("Tester", mp3.get("tag:artist"));
        assertEquals("Tests", mp3.get("tag:album"));
        // 4.05x is +12.15 dB
        assertEquals(20 * Math.log10(4.05), meanVolume(out) - meanVolume(song), 0.5);
    }

    /** A file that isn't audio: the code's error, and OK closes the screen. */
    @Test
    public void nonAudioFileShowsTheErrorAndCloses() throws Exception {
        File notes = new File(app.getCacheDir(), "notes.mp3");
        // Text under an .mp3 name, so only decoding can reveal that it is not audio.
        Files.write(notes.toPath(), "not a song\n".getBytes());
        Amplifier amp = open(Amplifier.class, notes);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.read_file_failed),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // OK on the error dialog closes the screen once the main looper runs.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolRun.idle();
        assertTrue(amp.isFinishing());
    }
}
