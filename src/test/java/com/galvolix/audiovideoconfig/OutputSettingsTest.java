/*
 * Drives AVUpdateConfigActivity the way its callers do. A plain activity starts it for a result,
 * the test builds the screen from the captured intent, changes spinners, presses apply, and merges
 * the returned JSON into the caller's settings with MediaConfig.parseInfo. The merged settings go
 * through buildFfmpegArgs. Two tests then run the real ffmpeg and ffprobe binaries, found on the
 * host's PATH, on a generated tone to check that the options take effect. The demo test makes the
 * same round trip from AVCDemoActivity and hands the result back to it.
 */
package com.galvolix.audiovideoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import common.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the converter and the merger use it, and as its demo opens it. */
@RunWith(RobolectricTestRunner.class)
public class OutputSettingsTest {

    /**
     * Each test gets a fresh folder for the tone, the mp3 output and the probe text, and the
     * folder is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the screen from a caller's mp3 settings, as "change settings" does (request 103). */
    private AVUpdateConfigActivity openForMp3(Map settings) {
        // The start call is captured, not run: the next started intent is read back and the screen
        // is built from it, so it carries exactly the extras that start wrote.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AVUpdateConfigActivity.start(caller, 2, settings, false, 103);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        AVUpdateConfigActivity screen = Robolectric.buildActivity(AVUpdateConfigActivity.class, started.intent).setup().get();
        // Lets work the screen posted to the main looper run before the test reads or changes its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Selects the spinner's item with this text, as a user would. */
    public static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals against the label text, so this finds only spinners
            // whose items are strings such as "64 kbps".
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Failing loudly keeps a renamed or removed item from passing unnoticed.
        throw new AssertionError(item + " not offered");
    }

    /** Apply, then merge the result into the caller's settings as AudioConverter does. */
    private static Map applyAndMerge(AVUpdateConfigActivity screen, Map settings) {
        screen.findViewById(R.id.apply_button).performClick();
        // Apply must finish the screen with RESULT_OK; its data string is the JSON that parseInfo
        // reads.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // putAll lets the screen's values replace the caller's for the same keys and keeps any
        // keys the screen did not return.
        settings.putAll(MediaConfig.parseInfo(shadowOf(screen).getResultIntent().getDataString()));
        return settings;
    }

    /** ffmpeg -y -i in -vn [options] out, as the converter runs it; returns ffprobe's audio stream line. */
    private String convert(Map options) throws Exception {
        File in = new File(tmp.getRoot(), "in.wav");
        File out = new File(tmp.getRoot(), "out.mp3");
        // The input is a 2-second 440 Hz sine rendered by ffmpeg's lavfi source as stereo wav,
        // rewritten on each call because of -y.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-ac", "2", in.getPath());
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-i", in.getPath(), "-vn"));
        // Each option key is followed by its value as a separate argument, so every value must be
        // a single token; the options sit between -vn and the output path.
        for (Object key : options.keySet()) {
            cmd.add((String) key);
            cmd.add((String) options.get(key));
        }
        cmd.add(out.getPath());
        // The command list is the failure message, so a non-zero exit shows which options were
        // passed.
        assertEquals(String.valueOf(cmd), 0, run(cmd.toArray(new String[0])));
        File probe = new File(tmp.getRoot(), "probe.txt");
        // ffprobe prints the first audio stream's codec, sample rate and bit rate as one CSV line
        // without the section name, written to a file that is then read back.
        new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,bit_rate", "-of", "csv=p=0", out.getPath())
                .redirectOutput(probe).start().waitFor();
        return new String(Files.readAllBytes(probe.toPath())).trim();
    }

    private static int run(String... cmd) throws Exception {
        // inheritIO sends ffmpeg's messages to the test's own output; the exit code is returned
        // for the caller to check.
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    @Test
    public void changedBitrateAndSampleRateReachFfmpeg() throws Exception {
        Map settings = MediaConfig.buildAudioArgs("mp3", null);
        AVUpdateConfigActivity screen = openForMp3(settings);
        // the caller fixed the format: it is shown, not offered
        assertEquals(View.GONE, screen.findViewById(R.id.audio_format_spinner).getVisibility());
        assertEquals("mp3", ((TextView) screen.findViewById(R.id.audio_format_label)).getText().toString());
        choose(screen, R.id.bitrate_spinner, "64 kbps");
        choose(screen, R.id.sample_rate_spinner, "22050 Hz");

        // The 64 kbps choice becomes "-b:a 64k" and 22050 Hz becomes "-ar 22050".
        Map options = MediaConfig.buildFfmpegArgs(applyAndMerge(screen, settings));
        assertEquals("64k", options.get("-b:a"));
        assertEquals("22050", options.get("-ar"));
        // ffprobe reports the bit rate in bits per second, so 64k reads back as 64000 in
        // "mp3,22050,64000".
        assertEquals("mp3,22050,64000", convert(options));
    }

    @Test
    public void applyWithNothingChangedStillConverts() throws Exception {
        Map settings = MediaConfig.buildAudioArgs("mp3", null);
        AVUpdateConfigActivity screen = openForMp3(settings);

        Map options = MediaConfig.buildFfmpegArgs(applyAndMerge(screen, settings));
        // "no change" leaves sample rate, channels and bitrate to ffmpeg
        assertFalse(options.containsKey("-ar"));
        assertFalse(options.containsKey("-ac"));
        assertFalse(options.containsKey("-b:a"));
        // Only the codec is checked, since rate and bit rate are left to ffmpeg's own choice.
        assertTrue(convert(options).startsWith("mp3,"));
    }

    /** Under a Turkish locale "i" uppercases to a dotted "İ"; the caller's quality is still selected. */
    @Test
    public void videoQualityUnderTurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // Lower-case "medium" is passed in, and the selection is compared with the enum's
            // ordinal, so the spinner lists qualities in VideoQuality's order.
            AVUpdateConfigActivity.start(caller, 1, Map.of("ARG_VIDEO_QUALITY", "medium"), true, 100);
            Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
            AVUpdateConfigActivity screen = Robolectric.buildActivity(AVUpdateConfigActivity.class, intent).setup().get();
            assertEquals(MediaConfig.VideoQuality.MEDIUM.ordinal(),
                    ((Spinner) screen.findViewById(R.id.video_quality_spinner)).getSelectedItemPosition());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void demoOpensVideoSettingsAndGetsTheResult() throws Exception {
        AVCDemoActivity demo = Robolectric.buildActivity(AVCDemoActivity.class).setup().get();
        // The demo's button is looked up in this package's R, unlike the screen's views, which
        // come from common.R.
        demo.findViewById(com.galvolix.audiovideoconfig.R.id.video_settings_with_audio_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(demo).getNextStartedActivityForResult();
        // The demo starts the screen with request code 100.
        assertEquals(100, started.requestCode);
        assertEquals(AVUpdateConfigActivity.class.getName(), started.intent.getComponent().getClassName());

        AVUpdateConfigActivity screen = Robolectric.buildActivity(AVUpdateConfigActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video settings", screen.getSupportActionBar().getTitle().toString());
        assertEquals("webm", ((Spinner) screen.findViewById(R.id.video_format_spinner)).getSelectedItem());
        screen.findViewById(R.id.apply_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Intent data = shadowOf(screen).getResultIntent();
        // Hands the result back to the demo, which shows the raw JSON string in a toast.
        shadowOf(demo).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(data.getDataString(), ShadowToast.getTextOfLatestToast());
        JSONObject video = new JSONObject(data.getDataString()).getJSONObject("video_info");
        assertEquals("libvpx", video.getString("codec"));
        // frame_rate comes back as the string "29.0", and the audio part of the same JSON parses
        // to the ogg format.
        assertEquals("29.0", video.getString("frame_rate"));
        assertEquals("ogg", MediaConfig.parseInfo(data.getDataString()).get("ARG_AUDIO_FORMAT"));
    }
}
