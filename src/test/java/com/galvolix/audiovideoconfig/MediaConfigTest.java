/*
 * Checks MediaConfig's conversions without any screen. buildAudioArgs turns a format name into a
 * settings map, buildFfmpegArgs turns settings into ffmpeg option pairs, and parseInfo turns the
 * settings screen's JSON into the same settings keys. The tests chain these calls as the app does
 * and edit the map between calls to see how single keys change the options.
 */
package com.galvolix.audiovideoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MediaConfig's rules: format defaults, settings → ffmpeg options, the settings screen's JSON. */
@RunWith(RobolectricTestRunner.class)
public class MediaConfigTest {

    /**
     * Flattens the option map into "key value" strings in its iteration order, so the List.of
     * comparisons below hold only if buildFfmpegArgs returns its options in a fixed order.
     */
    private static List<String> options(Map settings) {
        List<String> line = new ArrayList<>();
        Map args = MediaConfig.buildFfmpegArgs(settings);
        for (Object key : args.keySet()) {
            line.add(key + " " + args.get(key));
        }
        return line;
    }

    /** The converter's format loop reaches each table entry; these are the names it never passes. */
    @Test
    public void formatNames() {
        // The name is matched without regard to case: "MP3" finds the mp3 entry.
        assertEquals("mp3", MediaConfig.buildAudioArgs("MP3", null).get("ARG_AUDIO_FORMAT"));
        // an unknown format gets aac's settings
        assertEquals("aac", MediaConfig.buildAudioArgs("xyz", null).get("ARG_AUDIO_FORMAT"));
    }

    @Test
    public void constantOrVariableBitrate() {
        Map settings = MediaConfig.buildAudioArgs("mp3", null);
        settings.put("ARG_AUDIO_QUALITY", "2");
        // In the default mode a quality of "2" is read as a bitrate and becomes the fourth option,
        // "-b:a 128k".
        assertEquals("-b:a 128k", options(settings).get(3));
        settings.put("ARG_BITRATE_MODE", "VBR");
        // With VBR the same quality passes through unchanged as "-q:a 2", after codec, sample rate
        // and channels.
        assertEquals(List.of("-acodec libmp3lame", "-ar 44100", "-ac 2", "-q:a 2"), options(settings));
        settings.put("ARG_AUDIO_QUALITY", "N/A");
        // A quality of "N/A" leaves the quality option out altogether, so only the other three
        // options remain.
        assertEquals(3, options(settings).size());
    }

    @Test
    public void settingsScreenJson() {
        Map audio = MediaConfig.parseInfo("{\"is_video\":false,\"audio_info\":{\"is_lossless\":true,"
                + "\"codec\":\"\",\"format\":\"wav\",\"bit_depth\":\"16\",\"sample_rate\":\"22050\",\"channels\":1}}");
        // For a lossless wav the bit depth picks the PCM codec, with 16 giving pcm_s16le, and the
        // codec comes after sample rate and channels.
        assertEquals(List.of("-ar 22050", "-ac 1", "-acodec pcm_s16le"), options(audio));

        Map cbr = MediaConfig.parseInfo("{\"is_video\":false,\"audio_info\":{\"is_lossless\":false,\"codec\":\"aac\","
                + "\"format\":\"aac\",\"bitrate_mode\":\"CBR\",\"bitrate\":\"96k\",\"sample_rate\":\"N/A\",\"channels\":-1}}");
        // A sample rate of "N/A" and channels of -1 both produce no option, so only codec and
        // bitrate remain.
        assertEquals(List.of("-acodec aac", "-b:a 96k"), options(cbr));

        // a video without audio carries no audio settings
        Map video = MediaConfig.parseInfo("{\"is_video\":true,\"video_info\":{\"format\":\"mp4\",\"codec\":\"h264\","
                + "\"has_audio\":false,\"quality\":\"low\",\"frame_rate\":\"25\",\"rotation\":\"90\",\"scale\":\"N/A\"}}");
        // The JSON quality "low" is stored upper-cased, and has_audio is kept as the string
        // "false".
        assertEquals("LOW", video.get("ARG_VIDEO_QUALITY"));
        assertEquals("false", video.get("ARG_VIDEO_HAS_AUDIO"));
        assertFalse(video.containsKey("ARG_AUDIO_FORMAT"));

        // An empty input yields null rather than an empty map.
        assertNull(MediaConfig.parseInfo(""));
        // a key missing (here the bit depth) gives no settings, not a part of them
        assertTrue(MediaConfig.parseInfo("{\"is_video\":false,\"audio_info\":{\"is_lossless\":true,"
                + "\"codec\":\"\",\"format\":\"wav\",\"sample_rate\":\"22050\",\"channels\":1}}").isEmpty());
    }

    /** Under a Turkish locale "i" uppercases to a dotted "İ"; the quality is still read. */
    @Test
    public void videoQualityUnderTurkishLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is put back in finally even when the assertion
        // fails; otherwise later tests would run under Turkish rules.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Map video = MediaConfig.parseInfo("{\"is_video\":true,\"video_info\":{\"format\":\"mp4\",\"codec\":\"h264\","
                    + "\"has_audio\":false,\"quality\":\"medium\",\"frame_rate\":\"25\",\"rotation\":\"N/A\",\"scale\":\"N/A\"}}");
            // The expected plain "MEDIUM" shows that reading the quality does not depend on the
            // default locale's case rules.
            assertEquals("MEDIUM", video.get("ARG_VIDEO_QUALITY"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
