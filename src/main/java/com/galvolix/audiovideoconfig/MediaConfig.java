/*
 * Normalizes loosely written audio and video settings against fixed per-format tables and turns
 * them into ffmpeg options. Settings travel as a map of String values under ARG_ keys: parseInfo
 * reads them from JSON, buildAudioArgs fills defaults for an audio format, and buildFfmpegArgs
 * converts the map into ordered ffmpeg option/value pairs. The resolve and format methods each
 * take one value, often reading only its first word, and return the closest value the format
 * allows, usually as display text such as "44100 Hz" or "128 kb/s". All of them read the static
 * tables in the nested AudioTables and VideoTables classes, and fitToMaxSide changes the caller's
 * Point in place.
 */
package com.galvolix.audiovideoconfig;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import res.StringResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and nested types, so callers use it without creating instances.
 */
public abstract class MediaConfig {

    /**
     * Bounds used by formatFrameRate to clamp rates, formatted once with one decimal and Locale.US
     * so they read "30.0" and "1.0" whatever the device locale.
     */
    static final String maxFrameRateText = String.format(Locale.US, "%.1f", 30f);
    static final String minFrameRateText = String.format(Locale.US, "%.1f", 1f);

    /**
     * Normalizes a frame-rate text to "<rate> fps" within 1 to 30. Only the first space-separated
     * word counts, so "24 fps" parses as 24, and null, empty or unparseable text yields "30.0
     * fps". Whole numbers get one decimal ("25" gives "25.0 fps"), fractional ones keep the word
     * as typed ("29.97" gives "29.97 fps"), and values outside the range clamp ("60" gives "30.0
     * fps", "0.5" gives "1.0 fps").
     */
    @NonNull
    public static String formatFrameRate(@Nullable String frameRateText) {
        if (frameRateText == null) {
            frameRateText = "";
        }

        // Trimming before the split keeps leading spaces from producing an empty first word;
        // splitting an empty string still yields one element, so index 0 is always present.
        frameRateText = frameRateText
                .toLowerCase()
                .trim()
                .split(" ")[0];

        float frameRate;
        try {
            frameRate = Float.parseFloat(frameRateText);
        } catch (@NonNull NumberFormatException ignored) {
            return maxFrameRateText + " fps";
        }

        if (frameRate < 1) {
            return minFrameRateText + " fps";
        } else if (frameRate > 30) {
            return maxFrameRateText + " fps";
        } else if ((int) frameRate == frameRate) {
            return String.format(Locale.US,
                    "%.1f fps", frameRate);
        } else {
            return String.format(Locale.US, "%s fps", frameRateText);
        }
    }

    /**
     * Reduces a rotation word to degrees modulo 360 as a decimal string. Java's remainder keeps
     * the sign, so "450" gives "90", "720" gives "0" and "-90" stays "-90"; null, empty or
     * non-integer text such as "90.5" gives "0".
     */
    @NonNull
    public static String resolveRotation(@Nullable String rotationString) {
        if (rotationString == null) {
            rotationString = "";
        }

        rotationString = rotationString
                .toLowerCase()
                .trim()
                .split(" ")[0];

        int degree;
        try {
            degree = Integer.parseInt(rotationString) % 360;
        } catch (@NonNull NumberFormatException ignored) {
            degree = 0;
        }

        return String.valueOf(degree);
    }

    /**
     * Delegates to parseJsonInfo, whose map uses the same ARG_ keys that buildFfmpegArgs reads.
     */
    @Nullable
    public static Map parseInfo(@Nullable String jsonStrInfo) {
        // Returns null only for null or empty text; malformed JSON or a missing key yields an
        // empty map.
        if (TextUtils.isEmpty(jsonStrInfo)) {
            return null;
        }
        return parseJsonInfo(jsonStrInfo);
    }

    /**
     * Translates an ARG_ settings map, as filled by buildAudioArgs or parseInfo, into ffmpeg
     * option/value pairs. A LinkedHashMap keeps options in the order added: codec, sample rate,
     * channels, then either a bitrate or quality option for lossy audio, or a sample format or PCM
     * codec for lossless audio. Absent keys add nothing, except the bit depth that the lossless
     * FLAC and WAV paths need.
     */
    @NonNull
    public static Map buildFfmpegArgs(@NonNull Map args) {
        String key;
        String value;
        Map ffmpegArgs = new LinkedHashMap<>();

        // Each value is cast to String, so every value in args must be a String or null; any other
        // type throws ClassCastException.
        String audioCodec = (String) args.get("ARG_AUDIO_CODEC");
        String audioFormat = (String) args.get("ARG_AUDIO_FORMAT");

        String bitrateMode = (String) args.get("ARG_BITRATE_MODE");
        String bitrate = (String) args.get("ARG_BITRATE");
        String quality = (String) args.get("ARG_AUDIO_QUALITY");
        String bitDepth = (String) args.get("ARG_AUDIO_BIT_DEPTH");
        String sampleRate = (String) args.get("ARG_AUDIO_SAMPLE_RATE");
        String channel = (String) args.get("ARG_AUDIO_CHANNEL");

        // The key spelling must match the one written by buildAudioArgs and parseJsonInfo, or the
        // lossless flag is never found.
        String isLosslessText = (String) args.get("ARG_AUDIO_IS_LOOSLESS");

        // An empty codec, which wav gets from AudioTables.codecFor, adds no -acodec here; the WAV
        // branch below supplies one from the bit depth.
        if (!TextUtils.isEmpty(audioCodec)) {
            ffmpegArgs.put("-acodec", audioCodec);
        }

        // A value left at "no change" on the settings screen ("N/A", or -1 channels) leaves its
        // option out, so ffmpeg keeps the input's value or the encoder's default.
        if (isChosen(sampleRate)) {
            ffmpegArgs.put("-ar", sampleRate);
        }
        if (isChosen(channel)) {
            ffmpegArgs.put("-ac", channel);
        }

        // Boolean.valueOf(String) is true only for "true" in any case; null or any other text
        // counts as lossy.
        boolean isLossless = Boolean.valueOf(isLosslessText);

        if (!isLossless) { // lossy audio format

            // Only "vbr" in any case selects the quality option, whose value is passed as stored;
            // any other mode, null included, uses -b:a with "k" appended, so "160" becomes "160k"
            // and "12.2" becomes "12.2k".
            if ("vbr".equalsIgnoreCase(bitrateMode)) {
                key = "-q:a";
                value = quality;
            } else {
                key = "-b:a";
                value = isChosen(bitrate) ? bitrate + "k" : null;
            }
            // isChosen also rejects null, so a missing quality or bitrate adds no rate option at
            // all.
            if (isChosen(value)) {
                ffmpegArgs.put(key, value);
            }
        } else { // lossless audio format
            // Format checks ignore case, so "FLAC" and "flac" both enter this branch.
            if ("flac".equalsIgnoreCase(audioFormat)) {
                String sampleFmt = "";
                // A switch on a String throws NullPointerException when the value is null, so a
                // lossless FLAC or WAV map must carry ARG_AUDIO_BIT_DEPTH. Cases match bare digits
                // only: "24" selects s32, while "24 Bit" or "32" add no option.
                switch (bitDepth) {
                    case "16":
                        sampleFmt = "s16";
                        break;
                    case "24":
                        sampleFmt = "s32";
                        break;
                }

                if (!TextUtils.isEmpty(sampleFmt)) {
                    ffmpegArgs.put("-sample_fmt", sampleFmt);
                }
            } else if ("wav".equalsIgnoreCase(audioFormat)) {

                // WAV gets its depth through the PCM codec name instead of -sample_fmt: "16" gives
                // pcm_s16le, "24" gives pcm_s24le and "32" gives pcm_s32le.
                String sampleFmt = "";

                switch (bitDepth) {

                    case "16":
                        sampleFmt = "s16le";
                        break;
                    case "24":
                        sampleFmt = "s24le";
                        break;
                    case "32":
                        sampleFmt = "s32le";
                        break;
                }

                if (!TextUtils.isEmpty(sampleFmt)) {
                    // Putting an existing key into a LinkedHashMap replaces the value but keeps
                    // the key's first position; when no -acodec was added earlier, the PCM codec
                    // lands after the channel option.
                    ffmpegArgs.put("-acodec", "pcm_" + sampleFmt);
                }
            }

        }

        return ffmpegArgs;
    }

    /**
     * A settings value counts as chosen unless it is null, empty, "N/A" in any case, or exactly
     * "-1"; "48000" and "2" pass, while "n/a" and "-1" do not.
     */
    private static boolean isChosen(@Nullable String value) {
        return !TextUtils.isEmpty(value) && !"N/A".equalsIgnoreCase(value) && !"-1".equals(value);
    }

    /**
     * Fills args with defaults for an audio format and returns that same map, or a new HashMap
     * when args is null. Keys it writes are overwritten and other keys stay as they were. The
     * format is lower-cased and trimmed, and an empty or unlisted one becomes "aac". Lossy formats
     * get constant-bitrate defaults, lossless ones a bit depth; no quality value is written.
     */
    @NonNull
    public static Map buildAudioArgs(@Nullable String format, @Nullable Map args) {
        if (TextUtils.isEmpty(format)) {
            format = "";
        }

        if (args == null) {
            args = new HashMap();
        }

        format = format.toLowerCase().trim();

        // Forcing "aac" here means every table lookup below finds an entry, which the unchecked
        // get calls on the default indexes depend on.
        if (!AudioTables.isSupportedFormat(format)) {
            format = "aac";
        }

        args.put("ARG_AUDIO_FORMAT", format);

        // wav maps to an empty codec, so its ARG_AUDIO_CODEC is "" and buildFfmpegArgs derives the
        // PCM codec from the bit depth instead.
        String audioCodec = AudioTables.codecFor(format);
        args.put("ARG_AUDIO_CODEC", audioCodec);

        int defaultSampleRateIndex = AudioTables.defaultSampleRateIndex(format);
        // Stores the first word of the default entry: 44100 for most formats, 48000 for flac and
        // 8000 for amr and 3gp, e.g. "44100 Hz" becomes "44100".
        String sampleRate = ((String) AudioTables.sampleRatesFor(format).get(defaultSampleRateIndex)).split(" ")[0];
        args.put("ARG_AUDIO_SAMPLE_RATE", sampleRate);

        int defaultIndexChannel = AudioTables.defaultChannelIndex(format);
        // Channels are stored as counts, not layout names: formats whose table offers stereo get
        // "2", and the mono-only amr and 3gp get "1".
        String channel = "mono".equalsIgnoreCase((String) AudioTables.channelLayoutsFor(format).get(defaultIndexChannel)) ? String.valueOf(1) : String.valueOf(2);
        args.put("ARG_AUDIO_CHANNEL", channel);

        String dynVal, dynKey;

        if (!AudioTables.isLossless(format)) { //lossy audio format

            args.put("ARG_AUDIO_IS_LOOSLESS", Boolean.toString(false));

            // Defaults use constant bitrate even for mp3, which also allows VBR; the mode is
            // stored lower-case as "cbr".
            String bitrateMode = AudioTables.CONSTANT_BITRATE_MODE;

            // The default bitrate is 12.2 kbps for amr and 3gp, 128 kbps for mp3 and 160 kbps for
            // aac, m4a and ogg; "160 kbps" is stripped to "160" before storing.
            int defaultIndex = AudioTables.defaultBitrateIndex(format, bitrateMode);
            dynVal = AudioTables.bitratesFor(format).get(defaultIndex);

            args.put("ARG_BITRATE_MODE", bitrateMode.toLowerCase());
            dynVal = dynVal.replace(" ", "").replace("kbps", "");
            dynKey = "ARG_BITRATE";

        } else { // loosless audio format
            args.put("ARG_AUDIO_IS_LOOSLESS", Boolean.toString(true));
            // Both lossless formats, wav and flac, list "24 Bit", so the stored default depth is
            // "24".
            int defaultIndex = AudioTables.bitDepthIndex(format);
            dynVal = ((String) AudioTables.bitDepthsFor(format).get(defaultIndex)).split(" ")[0];
            dynKey = "ARG_AUDIO_BIT_DEPTH";
        }

        // put dyn attr
        args.put(dynKey, dynVal);

        return args;
    }

    /**
     * Maps a channel text to a layout name the format allows. A text equal to a listed layout
     * comes back lower-cased; "2" and "1" become "stereo" and "mono"; anything else gets the
     * format's default layout, stereo where listed. An unknown format, which has no layout table,
     * gives "mono".
     */
    @NonNull
    public static String resolveChannels(@Nullable String format, @Nullable String channels) {
        String channelsText = "mono";

        if (format == null) {
            format = "";
        }

        if (channels == null) {
            channels = "";
        }

        format = format.toLowerCase().trim();
        channels = channels.toLowerCase().trim();

        int defaultChannelIndex = AudioTables.defaultChannelIndex(format);

        List allowedLayouts = AudioTables.channelLayoutsFor(format);

        // channelLayoutsFor returns an empty list for formats without a table, so this emptiness
        // check is what leads to the "mono" fallback.
        if (allowedLayouts != null && !allowedLayouts.isEmpty()) {
            for (Object channelLayout : allowedLayouts) {
                if (channels.equalsIgnoreCase((String) channelLayout)) {
                    return channels;
                }
            }

            if (channels.equals("2")) {
                return "stereo";
            }
            if (channels.equals("1")) {
                return "mono";
            }

            // Every layout table holds mono or stereo, so for a known format the default index is
            // at least 0 and this return comes before the fallback.
            if (defaultChannelIndex >= 0) {
                return (String) allowedLayouts.get(defaultChannelIndex);
            }
        }

        return channelsText;
    }

    /**
     * Returns the bitrate mode upper-cased when the format lists it, and "CBR" when it does not,
     * e.g. ("aac", "vbr") gives "CBR" and ("mp3", "vbr") gives "VBR". Formats without a mode
     * table, such as flac, wav or unknown ones, get the input back lower-cased and trimmed,
     * possibly empty.
     */
    public static String resolveBitrateMode(@Nullable String format, @Nullable String bitrateMode) {
        if (format == null) {
            format = "";
        }

        if (bitrateMode == null) {
            bitrateMode = "";
        }

        format = format.toLowerCase().trim();
        bitrateMode = bitrateMode.toLowerCase().trim();

        List allowedBitrateModes = AudioTables.bitrateModesFor(format);

        if (allowedBitrateModes == null || allowedBitrateModes.isEmpty()) {
            return bitrateMode;
        }

        for (Object bm : allowedBitrateModes) {
            if (bitrateMode.equalsIgnoreCase((String) bm)) {
                return ((String) bm).toUpperCase();
            }
        }

        return AudioTables.CONSTANT_BITRATE_MODE.toUpperCase();
    }

    /**
     * Picks a video codec allowed in a container. The codec is normalized first, so "H264" becomes
     * "h.264" and "libvpx" becomes "vp8". A listed codec is kept; otherwise the container's first
     * codec wins, e.g. ("mp4", "vp8") gives "h.264". For an unknown container the normalized codec
     * is returned unchecked.
     */
    @NonNull
    public static String resolveVideoCodec(@Nullable String container, @Nullable String codec) {

        String codecName;

        if (container == null) {
            container = "";
        }

        if (codec == null) {
            codec = "";
        }

        container = container.toLowerCase().trim();
        codec = codec.toLowerCase().trim();

        // normalizeCodec returns null only for null input, and codec is non-null here, so the
        // later isEmpty and contains calls get a string.
        codec = VideoTables.normalizeCodec(codec);

        List videoCodecs = VideoTables.codecsFor(container);

        if (videoCodecs.isEmpty()) {
            return codec;
        }

        codecName = VideoTables.defaultCodec(container);

        if (!TextUtils.isEmpty(codec) && videoCodecs.contains(codec)) {
            codecName = codec;
        }
        return codecName;
    }

    /**
     * Snaps a bitrate or VBR quality text to a value the format offers, for display. Only the
     * first word counts. In VBR mode the quality table is used, which only mp3 has, and a whole
     * entry such as "5 ( < 150 kbps)" is returned; otherwise the result reads "<value> kb/s".
     * Formats lacking the relevant table get the bare first word back.
     */
    @NonNull
    public static String resolveAudioBitrate(@Nullable String format, @Nullable String bitrateText, @Nullable String bitrateMode) {

        if (format == null) {
            format = "";
        }

        if (bitrateMode == null) {
            bitrateMode = "";
        }

        if (bitrateText == null) {
            bitrateText = "";
        }

        format = format.toLowerCase().trim();
        bitrateMode = bitrateMode.toLowerCase().trim();
        bitrateText = bitrateText.toLowerCase().trim().split(" ")[0];

        boolean isVbr = "vbr".equalsIgnoreCase(bitrateMode);

        List<String> allowedBitrate;

        if (isVbr) {
            allowedBitrate = AudioTables.qualitiesFor(format);
        } else {
            allowedBitrate = AudioTables.bitratesFor(format);
        }

        if (allowedBitrate == null || allowedBitrate.isEmpty()) {
            return bitrateText;
        }

        // defaultBitrateIndex treats only "cbr" as constant bitrate; any other mode, an empty one
        // included, is looked up in the quality table, which gives -1 for every format but mp3.
        int defaultBitrateIndex = AudioTables.defaultBitrateIndex(format, bitrateMode);

        try {
            float bval = Float.parseFloat(bitrateText);
            if (isVbr) {
                // Entries are compared numerically by their first word, so both "5" and "5.0"
                // select "5 ( < 150 kbps)".
                for (Object qual : allowedBitrate) {
                    String qual_str = ((String) qual).trim();
                    qual_str = qual_str.split(" ")[0];
                    float fval = Float.parseFloat(qual_str);
                    if (bval == fval) {
                        return (String) qual;
                    }
                }

                if (defaultBitrateIndex >= 0) {
                    bitrateText = (String) allowedBitrate.get(defaultBitrateIndex);
                }
            } else {
                // Only amr and 3gp bitrates are checked against the table; other CBR formats
                // accept any number, so ("mp3", "999") gives "999 kb/s".
                if ("amr".equalsIgnoreCase(format) || "3gp".equalsIgnoreCase(format)) {
                    for (Object bitrate : allowedBitrate) {
                        String bitrate_str = ((String) bitrate).trim();
                        bitrate_str = bitrate_str.split(" ")[0];
                        float fval = Float.parseFloat(bitrate_str);
                        // A match returns the table's spelling, so "12.20" for amr gives "12.2
                        // kb/s"; no match takes the default first word, "12.2", which the
                        // formatting below turns into "12.2 kb/s".
                        if (bval == fval) {
                            return String.format(Locale.US, "%s kb/s", bitrate_str);
                        }
                    }

                    if (defaultBitrateIndex >= 0) {
                        bitrateText = ((String) allowedBitrate.get(defaultBitrateIndex)).split(" ")[0];
                    }
                }
                bitrateText = String.format(Locale.US, "%s kb/s", bitrateText);
            }
        } catch (@NonNull NumberFormatException nfe) {
            if (defaultBitrateIndex >= 0) {
                bitrateText = ((String) allowedBitrate.get(defaultBitrateIndex)).split(" ")[0];
                if (isVbr) {
                    bitrateText = (String) allowedBitrate.get(defaultBitrateIndex);
                } else {
                    bitrateText = String.format(Locale.US, "%s kb/s", bitrateText);
                }
            }
        }

        return bitrateText;
    }

    /**
     * Reads audio settings always, and video settings only when "is_video" is true. A missing key
     * raises JSONException, which is logged, and an empty map is returned, never a partly filled
     * one.
     */
    @NonNull
    private static Map parseJsonInfo(@NonNull String jsonStr) {
        // Starts true so a document with is_video false still reads audio_info. The variable is
        // reused: after the video block it holds has_audio, and inside the audio block it is
        // replaced by is_lossless.
        boolean videoAudio = true;
        Map<String, String> config = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonStr);

            if (json.getBoolean("is_video")) {
                JSONObject videoInfo = json.getJSONObject("video_info");
                config.put("ARG_VIDEO_FORMAT", videoInfo.getString("format"));

                config.put("ARG_VIDEO_CODEC", videoInfo.getString("codec"));
                // When the video reports no audio, the audio block is skipped and no ARG_AUDIO_
                // keys are written.
                videoAudio = videoInfo.getBoolean("has_audio");
                config.put("ARG_VIDEO_HAS_AUDIO", Boolean.toString(videoAudio));

                String videoQuality;

                String qualityText = videoInfo.getString("quality");
                qualityText = qualityText == null ? "" : qualityText;

                try {
                    // The quality word must name a VideoQuality constant after upper-casing with
                    // Locale.US, which keeps the conversion independent of the device locale;
                    // "medium" gives "MEDIUM", anything else gives "HIGH".
                    videoQuality = VideoQuality.valueOf(qualityText.toUpperCase(Locale.US).trim()).toString();
                } catch (@NonNull IllegalArgumentException ignored) {
                    videoQuality = VideoQuality.HIGH.toString();
                }

                config.put("ARG_VIDEO_QUALITY", videoQuality);

                config.put("ARG_VIDEO_FRAME_RATE", videoInfo.getString("frame_rate"));
                config.put("ARG_VIDEO_ROTATION", videoInfo.getString("rotation"));
                config.put("ARG_VIDEO_FRAME_SIZE", videoInfo.getString("scale"));
            }

            if (videoAudio) {
                JSONObject audioInfo = json.getJSONObject("audio_info");

                videoAudio = audioInfo.getBoolean("is_lossless");

                config.put("ARG_AUDIO_IS_LOOSLESS", Boolean.toString(videoAudio));
                config.put("ARG_AUDIO_FORMAT", audioInfo.getString("format"));
                config.put("ARG_AUDIO_CODEC", audioInfo.getString("codec"));

                String dynVal, key;

                if (!videoAudio) {
                    dynVal = audioInfo.getString("bitrate_mode");
                    config.put("ARG_BITRATE_MODE", dynVal);

                    // Only "cbr" reads the bitrate, with every "k" removed, so "128k" is stored as
                    // "128" and buildFfmpegArgs appends "k" again; any other mode reads the
                    // quality instead.
                    if ("cbr".equalsIgnoreCase(dynVal)) {
                        dynVal = audioInfo.getString("bitrate").replace("k", "");
                        key = "ARG_BITRATE";
                    } else {
                        dynVal = audioInfo.getString("quality");
                        key = "ARG_AUDIO_QUALITY";
                    }
                } else {
                    // Lossless audio stores its depth under ARG_AUDIO_BIT_DEPTH, which
                    // buildFfmpegArgs needs for FLAC and WAV.
                    dynVal = audioInfo.getString("bit_depth");
                    key = "ARG_AUDIO_BIT_DEPTH";
                }

                config.put(key, dynVal);

                config.put("ARG_AUDIO_SAMPLE_RATE", audioInfo.getString("sample_rate"));
                config.put("ARG_AUDIO_CHANNEL", audioInfo.getString("channels"));

            }
        } catch (@NonNull JSONException e) {
            e.printStackTrace();
            config.clear();
        }

        return config;
    }

    /**
     * Snaps a bit-depth text to "<n> Bit" from the format's table, which only wav and flac have.
     * "16 bit" gives "16 Bit"; a depth the format lacks, such as 32 for flac, or a non-number
     * gives the default "24 Bit". Formats without a table get the lower-cased first word back.
     */
    @NonNull
    public static String resolveBitDepth(@Nullable String format, @Nullable String bitDepth) {
        if (format == null) {
            format = "";
        }

        if (bitDepth == null) {
            bitDepth = "";
        }

        format = format.toLowerCase().trim();
        bitDepth = bitDepth.toLowerCase().trim().split(" ")[0];

        List allowedBitDepth = AudioTables.bitDepthsFor(format);
        int defaultBitDepthIndex = AudioTables.bitDepthIndex(format);

        if (allowedBitDepth == null || allowedBitDepth.isEmpty()) {
            return bitDepth;
        }

        try {
            int selectedBitDepth = Integer.parseInt(bitDepth);

            for (Object depth : allowedBitDepth) {
                String depth_str = ((String) depth).toLowerCase();
                // Table entries all read "<digits> Bit", so parsing their first word does not
                // throw; a NumberFormatException here comes from the caller's text.
                int fval = Integer.parseInt(depth_str.split(" ")[0]);
                if (selectedBitDepth == fval) {
                    return String.format(Locale.US, "%d Bit", selectedBitDepth);
                }
            }

            if (defaultBitDepthIndex >= 0) {
                selectedBitDepth = Integer.parseInt(((String) allowedBitDepth.get(defaultBitDepthIndex)).toLowerCase().split(" ")[0]);
                return String.format(Locale.US, "%d Bit", selectedBitDepth);
            }
        } catch (@NonNull NumberFormatException ignored) {
            if (defaultBitDepthIndex >= 0) {
                int selectedBitDepth = Integer.parseInt(((String) allowedBitDepth.get(defaultBitDepthIndex)).toLowerCase().split(" ")[0]);
                return String.format(Locale.US, "%d Bit", selectedBitDepth);
            }
        }

        return bitDepth;
    }

    /**
     * Snaps a sample-rate text to "<n> Hz" in the same way as resolveBitDepth. A listed rate is
     * kept, e.g. ("wav", "22050 Hz") gives "22050 Hz"; an unlisted or non-numeric one gets the
     * default, e.g. ("mp3", "96000") gives "44100 Hz" and ("flac", "") gives "48000 Hz". Formats
     * without a table return the first word.
     */
    public static String resolveSampleRate(@Nullable String format, @Nullable String sampleRateText) {
        if (format == null) {
            format = "";
        }

        if (sampleRateText == null) {
            sampleRateText = "";
        }

        format = format.toLowerCase().trim();
        sampleRateText = sampleRateText.toLowerCase().trim().split(" ")[0];

        List allowedSampleRate = AudioTables.sampleRatesFor(format);
        int defaultSampleRateIndex = AudioTables.defaultSampleRateIndex(format);

        if (allowedSampleRate == null || allowedSampleRate.isEmpty()) {
            return sampleRateText;
        }

        try {
            int selectedSampleRate = Integer.parseInt(sampleRateText);

            for (Object samplerate : allowedSampleRate) {
                String rate = ((String) samplerate).toLowerCase().trim();
                rate = rate.split(" ")[0];
                int fval = Integer.parseInt(rate);
                if (selectedSampleRate == fval) {
                    return String.format(Locale.US, "%d Hz", selectedSampleRate);
                }
            }

            if (defaultSampleRateIndex >= 0) {
                selectedSampleRate = Integer.parseInt(((String) allowedSampleRate.get(defaultSampleRateIndex)).toLowerCase().trim().split(" ")[0]);
                return String.format(Locale.US, "%d Hz", selectedSampleRate);
            }

        } catch (@NonNull NumberFormatException ignored) {
            if (defaultSampleRateIndex >= 0) {
                int selectedSampleRate = Integer.parseInt(((String) allowedSampleRate.get(defaultSampleRateIndex)).toLowerCase().trim().split(" ")[0]);
                return String.format(Locale.US, "%d Hz", selectedSampleRate);
            }
        }

        return sampleRateText;
    }

    /**
     * Turns a size text into a "WxH" size usable with a codec. The second argument goes through
     * normalizeCodec, and only the first word of the size text is read. The size is capped at 1920
     * on its longer side, then a table entry containing it is preferred; failing that, h.263 falls
     * back to its default, h.264 rounds odd sides down to even, and other codecs keep the capped
     * size.
     */
    public static String resolveVideoSize(@Nullable String videoSize, @Nullable String format) {

        if (videoSize == null) {
            videoSize = "";
        }

        if (format == null) {
            format = "";
        }

        format = format.toLowerCase().trim();

        format = VideoTables.normalizeCodec(format);

        videoSize = videoSize.toLowerCase().trim().split(" ")[0];

        // The pattern takes the first "<digits>x<digits>" run inside the word, so "(1280x720)"
        // yields "1280x720"; the text is already lower-cased, so "1280X720" also matches.
        Pattern sizePattern = Pattern.compile("((\\d+)x(\\d+))", Pattern.MULTILINE);
        Matcher matcher = sizePattern.matcher(videoSize);

        String selectedSize = "";

        if (matcher.find()) {
            selectedSize = matcher.group(0);
        }

        Point selectedSizePoint = parseSize(selectedSize);

        // No valid size, whether no match or a zero side such as "0x480", gives the codec's
        // landscape default: "176x144 (QCIF)" for h.263, otherwise "854X480 (480p)".
        if (selectedSizePoint == null) {
            return VideoTables.defaultSize(format, resolveOrientation(selectedSize));
        }

        // Capping keeps the aspect ratio, e.g. 3840x2160 becomes 1920x1080 and 2160x3840 becomes
        // 1080x1920.
        fitToMaxSide(selectedSizePoint, VIDEO_MAX_SIDE_SIZE);

        String selectedSizeText = String.format(Locale.US, "%dx%d",
                selectedSizePoint.x,
                selectedSizePoint.y);

        boolean isH263 = "h.263".equalsIgnoreCase(format);

        // The table is built for the capped size's orientation, so a portrait size is compared
        // with portrait entries such as "720x1280 (720p)".
        List allowedSizes = VideoTables.sizesFor(format, resolveOrientation(selectedSizeText));

        if (allowedSizes == null) {
            allowedSizes = new ArrayList();
        }

        for (int i = 0; i < allowedSizes.size(); i++) {
            String size = (String) allowedSizes.get(i);
            // The double negation reduces to "text non-empty and contained in the entry", so
            // 1280x720 for h.264 returns "1280x720 (720p)"; matching is by substring of the
            // lower-cased entry.
            if (!(TextUtils.isEmpty(selectedSizeText) || !size.toLowerCase().contains(selectedSizeText))) {
                return size;
            }
        }

        // selectedSizeText always holds a formatted "WxH" here, so it is the codec check that
        // sends any h.263 size outside its fixed list to "176x144 (QCIF)".
        if (TextUtils.isEmpty(selectedSizeText) || isH263) {
            return VideoTables.defaultSize(format, resolveOrientation(selectedSizeText));
        } else if ("h.264".equalsIgnoreCase(format)) {

            int w = selectedSizePoint.x;
            int h = selectedSizePoint.y;

            boolean oddHeight = h % 2 != 0;
            boolean oddWidth = w % 2 != 0;

            int newWidth = w;
            int newHeight = h;

            // Each odd side is rounded down to even, e.g. 1281x721 gives "1280x720"; sizes with
            // both sides even fall through unchanged.
            if (oddHeight || oddWidth) {
                if (oddWidth) {
                    newWidth = (w / 2) * 2;
                }

                if (oddHeight) {
                    newHeight = (h / 2) * 2;
                }
                return String.format(Locale.US, "%dx%d", newWidth, newHeight);
            }
        }

        return selectedSizeText;
    }

    /**
     * Parses "WxH" from the first word of the text into a Point, or returns null. The word must
     * split into exactly two pieces that are both positive integers: "640x480 (vga)" gives (640,
     * 480), while "0x480", "640x480x3", "640" and null give null. Lower-casing first lets
     * "854X480" parse.
     */
    @Nullable
    public static Point parseSize(String sizeString) {
        int height = -1;
        int width = -1;

        sizeString = (sizeString == null ? "" : sizeString)
                .toLowerCase()
                .split(" ")[0];

        String[] dim;
        if (sizeString != null && (dim = sizeString.split("x")).length == 2) {
            try {
                width = Integer.parseInt(dim[0]);
                height = Integer.parseInt(dim[1]);
                if (!(width > 0) || !(height > 0)) {
                    width = -1;
                    height = -1;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return (height > 0 && width > 0) ? new Point(width, height) : null;
    }

    /**
     * Classifies a size text by its parsed sides: taller than wide is PORTRAIT, equal sides
     * SQUARE, and wider sizes as well as unparseable text LANDSCAPE, so "720x1280" is PORTRAIT and
     * "" is LANDSCAPE.
     */
    @NonNull
    public static VideoTables.Orientation resolveOrientation(@Nullable String sizeText) {

        Point resolvedSize = parseSize(sizeText);
        VideoTables.Orientation resolvedOr;

        if (resolvedSize == null) {
            resolvedOr = VideoTables.Orientation.LANDSCAPE;
        } else if (resolvedSize.x < resolvedSize.y) {
            resolvedOr = VideoTables.Orientation.PORTRAIT;
        } else if (Objects.equals(resolvedSize.x, resolvedSize.y)) {
            resolvedOr = VideoTables.Orientation.SQUARE;
        } else {
            resolvedOr = VideoTables.Orientation.LANDSCAPE;
        }

        return resolvedOr;
    }

    /**
     * Static lookup tables keyed by container or normalized codec. The list accessors lower-case
     * and trim their keys and return empty lists, not null, for null or unknown keys.
     */
    public abstract static class VideoTables {

        public enum Orientation {
            LANDSCAPE,
            PORTRAIT,
            SQUARE
        }

        /**
         * Container names accepted by isSupportedContainer and listed by getContainers.
         */
        private static List containers = new ArrayList<>(Arrays.asList("mp4", "webm", "3gp"));

        /**
         * Codecs each container accepts; the first in each list is what defaultCodec returns, so
         * reordering a list changes resolveVideoCodec's fallback.
         */
        private static Map containerCodecs = new HashMap() {
            {
                List mp4Codecs = new ArrayList(Arrays.asList("h.264", "mpeg4"));
                List webmCodecs = new ArrayList(Arrays.asList("vp8"));
                List gppCodecs = new ArrayList(Arrays.asList("h.263"));
                put("mp4", mp4Codecs);
                put("webm", webmCodecs);
                put("3gp", gppCodecs);
            }
        };

        /**
         * genericSizes holds short-side heights that sizesFor expands into 16:9 "WxH (Np)"
         * entries; the h.263 sizes are fixed labelled entries used as written.
         */
        private static Map codecSizes = new HashMap() {
            {
                List genericSizes = new ArrayList(Arrays.asList("1080", "720", "648", "576", "504", "480", "360", "288", "270", "180", "144"));
                List h263sizes = new ArrayList(Arrays.asList("128x96 (SQCIF)", "176x144 (QCIF)", "352x288 (CIF)", "704x576 (4CIF)", "1408x1152 (16CIF)"));
                put("mpeg4", genericSizes);
                put("h.264", genericSizes);
                put("h.263", h263sizes);
                put("vp8", genericSizes);
            }
        };

        /**
         * Audio formats allowed with each video codec; mpeg4 and h.264 share one list, whose last
         * entry audioFormatsFor drops for 3gp containers.
         */
        private static Map codecAudioFormats = new HashMap() {
            {
                List mp4_audioFormats = new ArrayList(Arrays.asList("aac", "mp3"));
                List h263_audioFormats = new ArrayList(Arrays.asList("amr"));
                List vp8_audioFormats = new ArrayList(Arrays.asList("ogg"));
                put("mpeg4", mp4_audioFormats);
                put("h.264", mp4_audioFormats);
                put("h.263", h263_audioFormats);
                put("vp8", vp8_audioFormats);
            }
        };

        /**
         * Returns a new list of the audio formats for a codec, normalizing the codec first. In a
         * 3gp container with mpeg4 or h.264 the last entry, "mp3", is left out, giving ["aac"];
         * null or unknown codecs give an empty list. The sublist is a view of the new list, so the
         * shared table is untouched.
         */
        @NonNull
        static List<String> audioFormatsFor(String videoFormat, String videoCodec) {
            if (videoCodec == null) {
                return new ArrayList<>();
            }

            if (videoFormat == null) {
                videoFormat = "";
            }

            videoCodec = VideoTables.normalizeCodec(videoCodec);

            videoFormat = videoFormat.toLowerCase().trim();

            final List audioFormats = codecAudioFormats.get(videoCodec.toLowerCase()) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) codecAudioFormats.get(videoCodec.toLowerCase()));

            if ("3gp".equalsIgnoreCase(videoFormat) && ("mpeg4".equalsIgnoreCase(videoCodec) || "h.264".equalsIgnoreCase(videoCodec))) {
                return audioFormats.subList(0, audioFormats.size() - 1);
            }

            return audioFormats;
        }

        @NonNull
        static List getContainers() {
            return new ArrayList(containers);
        }

        /**
         * Maps encoder-style names to the table keys: "h264" to "h.264", "h263" to "h.263",
         * "libvpx" and "libvpx-vp9" to "vp8". Other text comes back lower-cased and trimmed, e.g.
         * "VP8 " gives "vp8"; null stays null.
         */
        @Nullable
        static String normalizeCodec(@Nullable String codec) {
            if (codec == null) {
                return null;
            }
            codec = codec.toLowerCase().trim();

            switch (codec) {
                case "mpeg4":
                    codec = "mpeg4";
                    break;
                case "h264":
                case "h.264":
                    codec = "h.264";
                    break;
                case "h263":
                case "h.263":
                    codec = "h.263";
                    break;
                case "libvpx-vp9":
                case "libvpx":
                    codec = "vp8";
                    break;
            }

            return codec;
        }

        static boolean isSupportedContainer(@Nullable String format) {
            return format != null && containers.contains(format.toLowerCase().trim());
        }

        /**
         * Fallback frame size: "176x144 (QCIF)" for h.263 whatever the orientation, otherwise
         * "480x480" for square, "480X854 (480p)" for portrait and "854X480 (480p)" for landscape
         * or a null orientation. The capital X still parses because parseSize lower-cases its
         * input.
         */
        @NonNull
        static String defaultSize(@Nullable String codec, Orientation or) {
            if (codec == null) {
                codec = "";
            }

            codec = normalizeCodec(codec);

            if (codec.equalsIgnoreCase("h.263")) {
                return "176x144 (QCIF)";
            } else {
                if (or == Orientation.SQUARE) {
                    return "480x480";
                } else if (or == Orientation.PORTRAIT) {
                    return "480X854 (480p)";
                }
                return "854X480 (480p)";
            }
        }

        /**
         * First codec listed for the container, e.g. "mp4" gives "h.264" and "3gp" gives "h.263";
         * empty, null or unknown containers give "".
         */
        @NonNull
        static String defaultCodec(@Nullable String format) {
            if (TextUtils.isEmpty(format)) {
                return "";
            }
            format = format.toLowerCase().trim();
            List codecs = codecsFor(format);
            if (codecs.isEmpty()) {
                return "";
            }
            return (String) codecs.get(0);
        }

        /**
         * Builds display entries for a codec and orientation. Generic heights are widened by 16/9
         * and truncated: 720 gives "1280x720 (720p)" and 480 gives "853x480 (480p)". Portrait
         * swaps the sides, e.g. "720x1280 (720p)", and square is handled like landscape. h.263
         * returns its fixed list and unknown codecs an empty list.
         */
        @NonNull
        static List sizesFor(@Nullable String videoCodec, Orientation or) {
            if (videoCodec == null) {
                return new ArrayList<>();
            }

            videoCodec = normalizeCodec(videoCodec);

            List<String> sizes = codecSizes.get(videoCodec.toLowerCase()) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) codecSizes.get(videoCodec.toLowerCase()));

            if (sizes != null && !sizes.isEmpty()) {
                List composedSizes;

                if ("h.263".equalsIgnoreCase(videoCodec)) {
                    composedSizes = (List) codecSizes.get(videoCodec.toLowerCase());
                } else {
                    composedSizes = new ArrayList();
                    final float ASPECT_RATIO = 16F / 9F;
                    Point targetSize;
                    for (String size : sizes) {
                        targetSize = new Point();

                        int resInt = Integer.parseInt(size);

                        int otherRes = (int) (resInt * ASPECT_RATIO);

                        if (or == Orientation.PORTRAIT) {
                            targetSize.x = resInt;
                            targetSize.y = otherRes;
                        } else {
                            targetSize.x = otherRes;
                            targetSize.y = resInt;
                        }

                        // For h.264 odd sides are rounded down to even, so the 480 entry becomes
                        // "852x480 (480p)" instead of 853.
                        if ("h.264".equalsIgnoreCase(videoCodec)) {
                            if (targetSize.y % 2 != 0) {
                                targetSize.y = (targetSize.y / 2) * 2;
                            }
                            if (targetSize.x % 2 != 0) {
                                targetSize.x = (targetSize.x / 2) * 2;
                            }
                        }

                        size = String.format(Locale.US, "%dx%d (%sp)", targetSize.x, targetSize.y, size);
                        composedSizes.add(size);
                    }
                }

                return composedSizes;
            } else {
                return new ArrayList<>();
            }

        }

        /**
         * Returns a new copy of the container's codec list, empty for null or unknown containers,
         * so callers can change it without touching the table.
         */
        @NonNull
        static List codecsFor(@Nullable String format) {
            if (format == null) {
                return new ArrayList<>();
            }

            format = format.toLowerCase().trim();

            final List codecs = containerCodecs.get(format) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) containerCodecs.get(format));

            return codecs;
        }

        /**
         * Maps table codec names back to ffmpeg encoder names: "h.264" to "h264", "h.263" to
         * "h263", "vp8" and "vp9" to "libvpx". Other text comes back lower-cased and trimmed; null
         * stays null.
         */
        @Nullable
        static String toFfmpegName(@Nullable String codec) {
            if (codec == null) {
                return null;
            }
            codec = codec.toLowerCase().trim();
            switch (codec) {
                case "h.264":
                    codec = "h264";
                    break;
                case "h.263":
                    codec = "h263";
                    break;
                case "mpeg4":
                    codec = "mpeg4";
                    break;
                case "vp8":
                case "vp9":
                    codec = "libvpx";
                    break;
            }

            return codec;
        }

    }

    /**
     * Static per-format tables of encoders, sample rates, bitrate modes, channel layouts,
     * bitrates, VBR qualities and bit depths. Entries are display strings such as "44100 Hz" or
     * "128 kbps", and callers read their first word as the number. Accessors lower-case and trim
     * the format.
     */
    public abstract static class AudioTables {

        /**
         * Mode names are lower-case; callers compare them ignoring case, and resolveBitrateMode
         * upper-cases them for display.
         */
        private static final String CONSTANT_BITRATE_MODE = "cbr";
        private static final String VARIABLE_BITRATE_MODE = "vbr";

        /**
         * Formats accepted by isSupportedFormat; buildAudioArgs replaces any other with "aac".
         */
        private static List formats = new ArrayList<>(Arrays.asList("aac", "m4a", "mp3", "amr", "3gp", "ogg", "flac", "wav"));

        /**
         * ffmpeg encoder for each format; wav maps to an empty string, and buildFfmpegArgs picks
         * its PCM encoder from the bit depth.
         */
        private static HashMap formatCodecs = new HashMap() {
            {
                put("aac", "aac");
                put("m4a", "aac");
                put("mp3", "libmp3lame");

                put("amr", "amr_nb");
                put("3gp", "amr_nb");

                put("ogg", "libvorbis");
                put("flac", "flac");
                put("wav", "");
            }
        };

        // formats template
        private static HashMap sampleRates = new HashMap() {
            {
                // Each list must contain the entry defaultSampleRateIndex looks for ("8000 Hz",
                // "48000 Hz" or "44100 Hz"), since buildAudioArgs indexes it without a check.
                List AAC_sampleRates = new ArrayList(Arrays.asList("8000 Hz", "11025 Hz", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz", "96000 Hz"));
                List MP3_sampleRates = new ArrayList(Arrays.asList("8000 Hz", "11025 Hz", "12000 Hz", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz"));
                List AMR_sampleRates = new ArrayList(Collections.singletonList("8000 Hz"));

                List OGG_sampleRates = new ArrayList(Arrays.asList("8000 Hz", "11025 Hz", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz"));
                List WAV_sampleRates = new ArrayList(Arrays.asList("8000 Hz", "11025 Hz", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz", "96000 Hz"));
                List FLAC_sampleRates = new ArrayList(Arrays.asList("8000 Hz", "11025 Hz", "12000 Hz", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz"));

                put("aac", AAC_sampleRates);
                put("m4a", AAC_sampleRates);
                put("mp3", MP3_sampleRates);
                put("3gp", AMR_sampleRates);
                put("amr", AMR_sampleRates);
                put("ogg", OGG_sampleRates);
                put("wav", WAV_sampleRates);
                put("flac", FLAC_sampleRates);
            }
        };

        /**
         * Only lossy formats have mode lists and only mp3 offers VBR; flac and wav are absent, so
         * resolveBitrateMode returns their mode text unchanged.
         */
        private static HashMap bitrateModes = new HashMap() {
            {
                List AAC_bitrateModes = new ArrayList(Arrays.asList(CONSTANT_BITRATE_MODE));
                List MP3_bitrateModes = new ArrayList(Arrays.asList(CONSTANT_BITRATE_MODE, VARIABLE_BITRATE_MODE));
                List AMR_bitrateModes = new ArrayList(Collections.singletonList(CONSTANT_BITRATE_MODE));
                List OGG_bitrateModes = new ArrayList(Collections.singletonList(CONSTANT_BITRATE_MODE));
                put("aac", AAC_bitrateModes);
                put("m4a", AAC_bitrateModes);
                put("mp3", MP3_bitrateModes);
                put("3gp", AMR_bitrateModes);
                put("amr", AMR_bitrateModes);
                put("ogg", OGG_bitrateModes);
            }
        };

        /**
         * amr and 3gp are mono-only; defaultChannelIndex prefers stereo, so every other format
         * defaults to stereo.
         */
        private static HashMap channelLayouts = new HashMap() {
            {
                List AAC_channelLayouts = new ArrayList(Arrays.asList("mono", "stereo"));
                List AMR_channelLayouts = new ArrayList(Collections.singletonList("mono"));

                List MP3_channels = new ArrayList(Arrays.asList("mono", "stereo"));
                List WAV_channels = new ArrayList(Arrays.asList("mono", "stereo"));
                List FLAC_channels = new ArrayList(Arrays.asList("mono", "stereo"));
                List OGG_channels = new ArrayList(Arrays.asList("mono", "stereo"));

                put("aac", AAC_channelLayouts);
                put("m4a", AAC_channelLayouts);
                put("mp3", MP3_channels);
                put("3gp", AMR_channelLayouts);
                put("amr", AMR_channelLayouts);
                put("wav", WAV_channels);
                put("flac", FLAC_channels);
                put("ogg", OGG_channels);
            }
        };

        /**
         * Each list must include the default defaultBitrateIndex looks for: "12.2 kbps" for amr
         * and 3gp, "128 kbps" for mp3 and "160 kbps" for aac, m4a and ogg.
         */
        private static HashMap bitrates = new HashMap() {
            {
                List AAC_bitrates = new ArrayList(Arrays.asList("24 kbps", "32 kbps", "48 kbps", "56 kbps", "64 kbps", "112 kbps", "128 kbps", "160 kbps", "192 kbps", "224 kbps", "256 kbps", "320 kbps"));
                List AMR_bitrates = new ArrayList(Arrays.asList("4.75 kbps", "5.15 kbps", "5.9 kbps", "6.7 kbps", "7.4 kbps", "7.95 kbps", "10.2 kbps", "12.2 kbps"));
                List MP3_bitrates = new ArrayList(Arrays.asList("16 kbps", "24 kbps", "32 kbps", "40 kbps", "48 kbps", "64 kbps", "80 kbps", "96 kbps", "112 kbps", "128 kbps", "160 kbps", "192 kbps", "224 kbps", "256 kbps", "320 kbps"));
                List OGG_bitrates = new ArrayList(Arrays.asList("24 kbps", "32 kbps", "48 kbps", "56 kbps", "64 kbps", "96 kbps", "112 kbps", "128 kbps", "144 kbps", "160 kbps", "192 kbps", "224 kbps", "256 kbps", "288 kbps", "320 kbps"));

                put("aac", AAC_bitrates);
                put("m4a", AAC_bitrates);
                put("mp3", MP3_bitrates);
                put("amr", AMR_bitrates);
                put("3gp", AMR_bitrates);
                put("ogg", OGG_bitrates);
            }
        };

        /**
         * mp3 VBR levels; the first word is the level that resolveAudioBitrate compares
         * numerically, and "5 ( < 150 kbps)" is the default.
         */
        private static HashMap qualities = new HashMap() {
            {
                List MP3_qualities = new ArrayList(Arrays.asList("0 ( < 260 kbps)", "1 ( < 250 kbps)", "2 ( < 210 kbps)", "3 ( < 195 kbps)", "4 ( < 185 kbps)", "5 ( < 150 kbps)", "6 ( < 130 kbps)", "7 ( < 120 kbps)", "8 ( < 105 kbps)", "9 ( < 85 kbps)"));
                put("mp3", MP3_qualities);
            }
        };

        /**
         * Having an entry here is what makes a format lossless for isLossless; "24 Bit" is the
         * default in both lists.
         */
        private static HashMap bitDepths = new HashMap() {
            {
                List WAVE_bitdepths = new ArrayList(Arrays.asList("16 Bit", "24 Bit", "32 Bit"));
                List FLAC_bitdepths = new ArrayList(Arrays.asList("16 Bit", "24 Bit"));
                put("wav", WAVE_bitdepths);
                put("flac", FLAC_bitdepths);
            }

        };

        /**
         * Like the other list accessors, returns a new copy of the format's list, or an empty list
         * for null or unknown formats, so callers need no null check.
         */
        @NonNull
        static List bitrateModesFor(@Nullable String format) {
            if (format == null) {
                return new ArrayList<>();
            }
            format = format.toLowerCase().trim();

            final List modes = bitrateModes.get(format) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) bitrateModes.get(format));

            return modes;
        }

        @NonNull
        static List channelLayoutsFor(@Nullable String format) {
            if (format == null) {
                return new ArrayList<>();
            }
            format = format.toLowerCase().trim();

            final List layouts = channelLayouts.get(format) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) channelLayouts.get(format));

            return layouts;
        }

        @NonNull
        static List<String> bitratesFor(@Nullable String format) {
            if (format == null) {
                return new ArrayList<>();
            }

            format = format.toLowerCase().trim();

            // return available bitrates for the format
            final List formatBitrates = bitrates.get(format) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) bitrates.get(format));

            return formatBitrates;
        }

        @NonNull
        static List qualitiesFor(@Nullable String format) {
            if (format == null) {
                return new ArrayList<>();
            }

            format = format.toLowerCase().trim();

            // return available qualities for the format
            final List formatQualities = qualities.get(format) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) qualities.get(format));

            return formatQualities;
        }

        @NonNull
        static List bitDepthsFor(@Nullable String format) {
            if (format == null) {
                return new ArrayList<>();
            }

            format = format.toLowerCase().trim();

            final List formatBitdepths = bitDepths.get(format) == null ?
                    new ArrayList<>() :
                    new ArrayList<>((List<String>) bitDepths.get(format));

            return formatBitdepths;
        }


        /**
         * True only for formats with a bit-depth table, wav and flac; null and unknown formats
         * count as lossy.
         */
        static boolean isLossless(@Nullable String format) {
            if (format == null) {
                return false;
            }

            format = format.toLowerCase().trim();

            // formats that have bit depth options are lossless
            final List formatBitdepths = (List) bitDepths.get(format);
            return (formatBitdepths != null);
        }

        /**
         * Membership in formats ignoring case and surrounding spaces; null and empty text are
         * unsupported.
         */
        public static boolean isSupportedFormat(@Nullable String format) {

            if (format == null) {
                return false;
            }

            format = format.toLowerCase().trim();

            final List formats = getFormats();

            return (!TextUtils.isEmpty(format) && formats.contains(format.toLowerCase().trim()));
        }

        @NonNull
        static List getFormats() {
            return new ArrayList(formats);
        }

        /**
         * Encoder for a format; unknown formats come back lower-cased and trimmed rather than
         * empty, e.g. " MP3" gives "libmp3lame", "opus" gives "opus" and "wav" gives "".
         */
        @NonNull
        public static String codecFor(@Nullable String format) {
            if (format == null) {
                format = "";
            }

            format = format.toLowerCase().trim();

            if ((formatCodecs.get(format) != null)) {
                format = (String) formatCodecs.get(format);
            }

            return format;
        }

        /**
         * Index of "stereo" in the format's layouts, else of "mono", else -1 for formats without
         * layouts, e.g. 1 for aac and 0 for amr.
         */
        static int defaultChannelIndex(@Nullable String format) {
            if (format == null) {
                format = "";
            }
            format = format.toLowerCase().trim();

            List allowedChannels = channelLayoutsFor(format);
            int defaultIndex;
            if (allowedChannels.indexOf("stereo") != -1) {
                defaultIndex = allowedChannels.indexOf("stereo");
            } else {
                defaultIndex = allowedChannels.indexOf("mono");
            }

            return defaultIndex;
        }

        /**
         * Index of the format's default entry: in "cbr" mode within the bitrate list, e.g. 9 for
         * mp3's "128 kbps", otherwise within the quality list, where only mp3 has "5 ( < 150
         * kbps)", at index 5. Null arguments or a missing entry give -1.
         */
        static int defaultBitrateIndex(@Nullable String format, @Nullable String bitrateMode) {
            if (format == null || bitrateMode == null) {
                return -1;
            }

            format = format.toLowerCase().trim();
            bitrateMode = bitrateMode.toLowerCase().trim();

            if (CONSTANT_BITRATE_MODE.equalsIgnoreCase(bitrateMode)) {

                List bitrates = bitratesFor(format);

                int defaultBitrateIndex;

                if ("amr".equalsIgnoreCase(format) || "3gp".equalsIgnoreCase(format)) {
                    defaultBitrateIndex = bitrates.indexOf("12.2 kbps");
                } else {
                    if ("mp3".equalsIgnoreCase(format)) {
                        defaultBitrateIndex = bitrates.indexOf("128 kbps");
                    } else {
                        defaultBitrateIndex = bitrates.indexOf("160 kbps");
                    }
                }
                return defaultBitrateIndex;
            } else {
                List<String> qualities = qualitiesFor(format);
                int defaultQualityIndex = qualities.indexOf("5 ( < 150 kbps)");
                return defaultQualityIndex;
            }
        }

        /**
         * Index of "8000 Hz" for amr and 3gp, "48000 Hz" for flac and "44100 Hz" for the rest, or
         * -1 when the list lacks it, e.g. 7 for mp3 and 8 for flac.
         */
        static int defaultSampleRateIndex(@Nullable String format) {
            if (format == null) {
                format = "";
            }

            List sampleRates = sampleRatesFor(format);
            int defaultSampleRateIndex = sampleRates.indexOf("amr".equalsIgnoreCase(format) || "3gp".equalsIgnoreCase(format) ? "8000 Hz" : "flac".equalsIgnoreCase(format) ? "48000 Hz" : "44100 Hz");

            return defaultSampleRateIndex;
        }

        /**
         * Index of "24 Bit" in the format's depths: 1 for wav and flac, -1 for every other format.
         */
        static int bitDepthIndex(@Nullable String format) {

            if (format == null) {
                format = "";
            }

            format = format.toLowerCase().trim();

            List bitdepths = bitDepthsFor(format);
            int defaultBitDepthIndex = bitdepths.indexOf("24 Bit");

            return defaultBitDepthIndex;
        }

        /**
         * Returns a new copy of the format's rate list, or an empty list for null or unknown
         * formats.
         */
        static List sampleRatesFor(@Nullable String format) {

            if (format == null) {
                return new ArrayList();
            }

            format = format.toLowerCase().trim();

            // return available sample rates for format
            List sampleRateList = (List) sampleRates.get(format);
            if (sampleRateList == null) {
                return new ArrayList();
            }
            return new ArrayList(sampleRateList);
        }
    }

    /**
     * Names that parseJsonInfo matches against the JSON "quality" text, with HIGH as its fallback.
     */
    public enum VideoQuality {
        HIGH,
        MEDIUM,
        LOW
    }

    /**
     * Longer-side cap that resolveVideoSize applies through fitToMaxSide.
     */
    private static final int VIDEO_MAX_SIDE_SIZE = 1920;

    /**
     * Shrinks a Point in place so its longer side is at most maxSide, keeping the aspect ratio and
     * truncating the shorter side; it never enlarges. Null, sizes with a non-positive side and
     * sizes already within the limit are left alone. E.g. 4000x2000 with 1920 becomes 1920x960.
     */
    public static void fitToMaxSide(@Nullable Point videoSize, int maxSide) {

        if (videoSize == null || videoSize.x <= 0 || videoSize.y <= 0) {
            return;
        }

        double sideRatio = (double) videoSize.x / (double) videoSize.y;

        // A square has ratio 1 and is handled here, capped by width, so the portrait branch only
        // sees ratios below 1.
        if (sideRatio >= 1d) {
            // landscape or square
            if (videoSize.x > maxSide) {
                videoSize.x = maxSide;
                videoSize.y = (int) (maxSide * (1d / sideRatio));
            }
        } else
        if (sideRatio <= 1d)
        {
            // portrait
            if (videoSize.y > maxSide) {
                videoSize.y = maxSide;
                videoSize.x = (int) (maxSide * sideRatio);
            }
        }
    }

    /**
     * Formats number with the pattern from the StringResources.numberFormat string resource, read
     * through the given Context, using Locale.US so digits and separators do not follow the device
     * locale.
     */
    @NonNull
    public static String formatResource(final Context context, final int number) {
        return String.format(Locale.US, context.getString(StringResources.numberFormat), number);
    }

}
