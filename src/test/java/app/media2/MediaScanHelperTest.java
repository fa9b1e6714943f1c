/*
 * Robolectric tests of media probing and process handling that run a real ffmpeg binary, installed
 * by FfmpegInstall before each test. Inputs are generated by ffmpeg's lavfi sources into the
 * application's cache directory through make. One test goes through MediaScanHelper and its
 * progress dialog, and one calls FFmpegLocator.fillClipInfo directly. A third interrupts the
 * thread running a long command, and the last starts share and view intents from the application
 * context. Results that arrive asynchronously are awaited with waitFor.
 */
package app.media2;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.mp3cutter.FfmpegInstall;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.ffmpeg.FFmpegLocator;
import app.ffmpeg.ShellListener;

@RunWith(RobolectricTestRunner.class)
public class MediaScanHelperTest {
    private File dir;

    @Before
    public void installFfmpeg() throws Exception {
        FfmpegInstall.install(RuntimeEnvironment.getApplication());
        // The cache directory holds every generated input; names are fixed, so a file made by an
        // earlier test may be overwritten.
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** A picked file is probed behind a progress dialog; a text file is refused. */
    @Test
    public void pickedAudioIsProbedAndTextFileIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Two seconds of a 440 Hz sine in stereo at 44.1 kHz and 128 kb/s; the assertions below
        // read these back in formatted form, such as "44100 hz" and "stereo".
        File song = make(new File(dir, "song one.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-ac", "2", "-ar", "44100", "-b:a", "128k");

        ClipInfo clip = scan(activity, song.getPath());
        assertEquals(song.getPath(), clip.path);
        // The probed duration must be within 100 ms of the 2000 ms requested.
        assertTrue(Math.abs(clip.durationMs - 2000) < 100);
        assertEquals("mp3", clip.audioCodec);
        assertEquals("44100 hz", clip.audioSampleRate);
        assertEquals("stereo", clip.audioChannels);
        assertEquals("128 kb/s", clip.audioBitrate);
        assertFalse(clip.hasVideo());

        // A text file with an mp3 name: the scan still reports success, but the result has an
        // empty path and neither audio nor video.
        File text = new File(dir, "notes.mp3");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a song\n");
        }
        ClipInfo refused = scan(activity, text.getPath());
        assertEquals("", refused.path);
        assertFalse(refused.hasAudio() || refused.hasVideo());
    }

    private static ClipInfo scan(Activity activity, String path) throws InterruptedException {
        // A one-slot array lets the anonymous callback store its varargs result; a null slot means
        // no result yet.
        final ClipInfo[][] result = new ClipInfo[1][];
        MediaScanHelper.scanWithDialog(activity, new MediaScanHelper.ScanCallback() {
            @Override
            public void onSuccess(ClipInfo... results) {
                result[0] = results;
            }

            @Override
            public void onFailure() {
                // Failure becomes an assertion error, so a scan that fails ends the test; the text
                // file does not take this branch.
                throw new AssertionError("scan failed");
            }
        }, path);
        // The progress dialog is already showing when scanWithDialog returns, so it is the latest
        // dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reading the file…", shadowOf(dialog).getMessage().toString());
        // Waits for both the result and the dialog's dismissal, so scan never returns while the
        // progress dialog is still up.
        waitFor(() -> result[0] != null && !dialog.isShowing());
        // A single path was scanned, so exactly one ClipInfo is expected.
        assertEquals(1, result[0].length);
        return result[0][0];
    }

    /** The probe's stream lines: video with audio, and audio without video. */
    @Test
    public void probeReadsVideoAndAudioStreams() throws Exception {
        // One second of a 320x240 test pattern at 25 fps in H.264 plus a mono 22.05 kHz AAC tone;
        // -shortest stops at the end of the shorter stream.
        File video = make(new File(dir, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-ac", "1", "-ar", "22050", "-c:v", "libx264",
                "-c:a", "aac", "-shortest");
        FFmpegLocator locator = FFmpegLocator.getInstance(RuntimeEnvironment.getApplication());

        ClipInfo clip = locator.fillClipInfo(new ClipInfo(video.getPath()));
        assertEquals("h264", clip.videoCodec);
        assertEquals("320x240", clip.videoResolution);
        assertEquals("25 fps", clip.videoFps);
        assertEquals("aac", clip.audioCodec);
        assertEquals("22050 hz", clip.audioSampleRate);
        assertEquals("mono", clip.audioChannels);
        assertTrue(Math.abs(clip.durationMs - 1000) < 100);

        // No codec is given for the wav, and the probe reports 16-bit PCM; with no video stream,
        // videoResolution is left null.
        File wav = make(new File(dir, "tone.wav"), "-f", "lavfi", "-i", "sine=duration=1", "-ac", "2");
        ClipInfo audio = locator.fillClipInfo(new ClipInfo(wav.getPath()));
        assertTrue(audio.hasAudio());
        assertFalse(audio.hasVideo());
        assertNull(audio.videoResolution);
        assertEquals("pcm_s16le", audio.audioCodec);
    }

    /** A run whose waiting thread is interrupted stops its ffmpeg process. */
    @Test
    public void interruptedRunStopsItsProcess() throws Exception {
        FFmpegLocator locator = FFmpegLocator.getInstance(RuntimeEnvironment.getApplication());
        // -re reads the 60 s source at its real rate, so the command, writing to the null muxer,
        // would run for about a minute unless stopped.
        CommandList cmd = new CommandList.CommandBuilder().addFlag("-re").addOption("-f", "lavfi")
                .addOption("-i", "sine=duration=60").addOption("-f", "null").addArg("-").build();
        final Process[] started = new Process[1];
        // The command runs on its own thread so that thread can be interrupted; onStart hands over
        // the Process for the check at the end.
        Thread run = new Thread(() -> locator.runCommandChain(cmd, new ShellListener() {
            @Override
            public void onStart(Process process) {
                started[0] = process;
            }
        }));
        run.start();
        waitFor(() -> started[0] != null);
        run.interrupt();
        run.join(10000);
        // waitFor with a timeout is true only if the process exited within 5 s, far sooner than
        // the minute the command would take by itself.
        assertTrue(started[0].waitFor(5, TimeUnit.SECONDS));
    }

    /** The share and open intents also start from the application, which is no activity. */
    @Test
    public void shareAndViewIntentsStartFromTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // No file is created at this path; only the path goes into the intents.
        String path = new File(dir, "song.mp3").getPath();
        app.startActivity(MediaUtils.createShareIntent(app, path));
        // Started intents are recorded in order, so the two reads get the send intent first and
        // then the view intent.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        app.startActivity(MediaUtils.createViewIntent(app, path));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
