/*
 * Drives the audio converter screen end to end under Robolectric. Each test opens it on a file
 * through ToolRun, clicks a format and the convert button, and saves with a name and tags. It then
 * checks the status, command and probed output of the ConvertTask it gets back. ToolRun.setUp must
 * run before any helper, and setUp writes a fresh song into the app's cache directory that three
 * of the four tests open. The tests cover the output formats, the settings screen reached with
 * request code 103, and the dialog shown when the input cannot be read.
 */
package com.galvolix.mp3cutter.activity;

import static com.galvolix.audiovideoconfig.OutputSettingsTest.choose;
import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.activity.ToolRun.click;
import static com.galvolix.mp3cutter.activity.ToolRun.open;
import static com.galvolix.mp3cutter.activity.ToolRun.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.audiovideoconfig.AVUpdateConfigActivity;
import com.galvolix.mp3cutter.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import resources.ResourceIds;
import tasks.ConvertTask;

/** The converter as RingtoneSelect opens it (ACTION_TYPE 4): formats, settings, refusal. */
@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {
    /**
     * The Robolectric application, fetched again for each test; its cache directory holds every
     * input file.
     */
    private Application app;
    /**
     * Three seconds of 440 Hz stereo tone at 44100 Hz and 128k, as the ffmpeg arguments in setUp
     * ask; chooseAndSave always opens this file.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ToolRun.setUp(app);
        // The lavfi input synthesizes the audio, so the test needs no fixture file; its 3-second
        // length is what durationMs is later checked against.
        song = make(new File(app.getCacheDir(), "song.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-ac", "2", "-ar", "44100", "-b:a", "128k");
    }

    /** Opens the converter on the song, picks the format and saves under the name with the tags. */
    private AudioConverter chooseAndSave(int formatId, String name) throws Exception {
        AudioConverter converter = open(AudioConverter.class, song);
        // The format is clicked before btn_convert, so the choice is already made when the save
        // step runs.
        click(converter, formatId);
        click(converter, R.id.btn_convert);
        ToolRun.save(converter, name, "Title", "Artist", "Album");
        return converter;
    }

    /** mp3 to m4a and ogg: real audio of each format, tagged. */
    @Test
    public void convertsToM4aAndOggWithTheTags() throws Exception {
        // Each row: the format button, the extension, then the codec_name and format_name the
        // probe should report; m4a's format_name is the family name ffmpeg's mov demuxer gives.
        Object[][] formats = {
                {R.id.m4a_codec, "m4a", "aac", "mov,mp4,m4a,3gp,3g2,mj2"},
                {R.id.ogg_codec, "ogg", "vorbis", "ogg"}};
        for (Object[] format : formats) {
            AudioConverter converter = chooseAndSave((Integer) format[0], "song-" + format[1]);
            ConvertTask task = ToolRun.convert(converter);
            assertTrue(converter.isFinishing());
            assertEquals(ConvertTask.TaskStatus.SUCCESS, task.status);
            // Accepts 2900 to 3100 ms, a 100 ms margin around the 3-second source.
            assertEquals(3000, task.durationMs, 100);
            File out = new File(task.outputPath);
            // The output must sit in Music/Mp3Cutter/Audio Converter and carry the chosen
            // extension; the path is the failure message.
            assertTrue(out.getPath(), out.getParent().endsWith("Music/Mp3Cutter/Audio Converter")
                    && out.getName().endsWith("." + format[1]));
            Map<String, String> info = probe(out);
            assertEquals(format[2], info.get("codec_name"));
            assertEquals(format[3], info.get("format_name"));
            assertEquals("Title", info.get("tag:title"));
            assertEquals("Artist", info.get("tag:artist"));
            assertEquals("Album", info.get("tag:album"));
        }
    }

    /** The ffmpeg command of each format; amr and 3gp need an AMR encoder Debian's ffmpeg lacks, so they fail on the converting screen. */
    @Test
    public void eachFormatBuildsItsCommand() throws Exception {
        // Each row: the format button, the expected extension, and the codec options expected
        // between -vn and the first -metadata.
        Object[][] formats = {
                {R.id.mp3_codec, "mp3", "-acodec libmp3lame -ar 44100 -ac 2 -b:a 128k"},
                {R.id.aac_codec, "aac", "-acodec aac -ar 44100 -ac 2 -b:a 160k"},
                {R.id.m4a_codec, "m4a", "-acodec aac -ar 44100 -ac 2 -b:a 160k"},
                {R.id.ogg_codec, "ogg", "-acodec libvorbis -ar 44100 -ac 2 -b:a 160k"},
                {R.id.wav_codec, "wav", "-ar 44100 -ac 2 -acodec pcm_s24le"},
                {R.id.flac_codec, "flac", "-acodec flac -ar 48000 -ac 2 -sample_fmt s32"},
                {R.id.amr_codec, "amr", "-acodec amr_nb -ar 8000 -ac 1 -b:a 12.2k"},
                {R.id.threeGP_codec, "3gp", "-acodec amr_nb -ar 8000 -ac 1 -b:a 12.2k"}};
        // Commands are read through ToolRun.handedOver, so only amr is also run through
        // ToolRun.convert.
        for (Object[] format : formats) {
            AudioConverter converter = chooseAndSave((Integer) format[0], "cmd");
            ConvertTask task = ToolRun.handedOver(converter);
            // The thread count follows the host, so it is computed; on a 4-core machine the mp3
            // case reads -y -threads 4 -i <song> -vn -acodec libmp3lame -ar 44100 -ac 2 -b:a 128k,
            // then the three tags, -strict experimental and the output path.
            String expected = "-y -threads " + Runtime.getRuntime().availableProcessors() + " -i " + song.getPath()
                    + " -vn " + format[2] + " -metadata title=Title -metadata artist=Artist -metadata album=Album"
                    + " -strict experimental " + task.outputPath;
            assertEquals(expected, String.join(" ", (List<String>) task.commands.getArgs()));
            assertTrue(task.outputPath.endsWith("cmd." + format[1]));
            // Only amr is run to the end; its FAIL status and the row's text are then checked on
            // the converting screen.
            if ("amr".equals(format[1])) {
                assertEquals(ConvertTask.TaskStatus.FAIL, ToolRun.convert(converter).status);
                // ToolRun.screen is read after convert returns, so it holds the screen that ran
                // the conversion.
                ListView list = ToolRun.screen.findViewById(ResourceIds.listView);
                // the row as the list shows it (the default test screen leaves the list no height)
                TextView status = list.getAdapter().getView(0, null, list).findViewById(ResourceIds.statusText);
                assertEquals(app.getString(R.string.convert_failed), status.getText().toString());
            }
        }
    }

    /** Change settings (request 103): the bitrate and sample rate chosen there are the output's. */
    @Test
    public void changedSettingsReachTheOutput() throws Exception {
        AudioConverter converter = open(AudioConverter.class, song);
        // The action bar title is the input's file name.
        assertEquals("song.mp3", converter.getSupportActionBar().getTitle().toString());
        click(converter, R.id.change_settings_btn);
        ShadowActivity.IntentForResult started = shadowOf(converter).getNextStartedActivityForResult();
        // 103 is the request code the converter matches the settings result on.
        assertEquals(103, started.requestCode);
        // The settings activity is built from the intent the converter started, as the system
        // would start it.
        AVUpdateConfigActivity settings = Robolectric.buildActivity(AVUpdateConfigActivity.class, started.intent)
                .setup().get();
        ToolRun.idle();
        choose(settings, common.R.id.bitrate_spinner, "64 kbps");
        choose(settings, common.R.id.sample_rate_spinner, "22050 Hz");
        settings.findViewById(common.R.id.apply_button).performClick();
        // Robolectric delivers no result by itself, so the settings screen's result intent is
        // handed to the converter here under the same request.
        shadowOf(converter).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        click(converter, R.id.btn_convert);
        // Empty tags leave only the changed settings to show in the output.
        ToolRun.save(converter, "small", "", "", "");
        ConvertTask task = ToolRun.convert(converter);
        Map<String, String> info = probe(new File(task.outputPath));
        assertEquals("mp3", info.get("codec_name"));
        // The probe reports the 22050 Hz and 64000 bit/s chosen in settings, not the source's
        // 44100 Hz and 128k.
        assertEquals("22050", info.get("sample_rate"));
        assertEquals("64000", info.get("bit_rate"));
    }

    /** A file that isn't audio: the code's message, and OK closes the screen. */
    @Test
    public void nonAudioFileShowsTheMessageAndCloses() throws Exception {
        // Text bytes under an .mp3 name, so the refusal cannot come from the extension alone.
        File notes = new File(app.getCacheDir(), "notes.mp3");
        Files.write(notes.toPath(), "not a song\n".getBytes());
        AudioConverter converter = open(AudioConverter.class, notes);
        // Convert is disabled as soon as the file fails, before the user touches the dialog.
        assertFalse(converter.findViewById(R.id.btn_convert).isEnabled());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(app.getString(R.string.read_file_failed),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the dialog's OK; idling afterwards lets the screen act on the
        // click.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolRun.idle();
        assertTrue(converter.isFinishing());
    }
}
