package app.media2;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.mp3cutter.FfmpegInstall;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.FFmpegLocator;

@RunWith(RobolectricTestRunner.class)
public class MediaScanHelperTest {
    private File dir;

    @Before
    public void installFfmpeg() throws Exception {
        FfmpegInstall.install(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** A picked file is probed behind a progress dialog; a text file is refused. */
    @Test
    public void pickedAudioIsProbedAndTextFileIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File song = make(new File(dir, "song one.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-ac", "2", "-ar", "44100", "-b:a", "128k");

        ClipInfo clip = scan(activity, song.getPath());
        assertEquals(song.getPath(), clip.path);
        assertTrue(Math.abs(clip.durationMs - 2000) < 100);
        assertEquals("mp3", clip.audioCodec);
        assertEquals("44100 hz", clip.audioSampleRate);
        assertEquals("stereo", clip.audioChannels);
        assertEquals("128 kb/s", clip.audioBitrate);
        assertFalse(clip.hasVideo());

        File text = new File(dir, "notes.mp3");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a song\n");
        }
        ClipInfo refused = scan(activity, text.getPath());
        assertEquals("", refused.path);
        assertFalse(refused.hasAudio() || refused.hasVideo());
    }

    private static ClipInfo scan(Activity activity, String path) throws InterruptedException {
        final ClipInfo[][] result = new ClipInfo[1][];
        MediaScanHelper.scanWithDialog(activity, new MediaScanHelper.ScanCallback() {
            @Override
            public void onSuccess(ClipInfo... results) {
                result[0] = results;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("scan failed");
            }
        }, path);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reading the file…", shadowOf(dialog).getMessage().toString());
        waitFor(() -> result[0] != null && !dialog.isShowing());
        assertEquals(1, result[0].length);
        return result[0][0];
    }

    /** The probe's stream lines: video with audio, and audio without video. */
    @Test
    public void probeReadsVideoAndAudioStreams() throws Exception {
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

        File wav = make(new File(dir, "tone.wav"), "-f", "lavfi", "-i", "sine=duration=1", "-ac", "2");
        ClipInfo audio = locator.fillClipInfo(new ClipInfo(wav.getPath()));
        assertTrue(audio.hasAudio());
        assertFalse(audio.hasVideo());
        assertNull(audio.videoResolution);
        assertEquals("pcm_s16le", audio.audioCodec);
    }
}
