/*
 * Holds one audio file's details. from() copies ffmpeg's probe results out of a ClipInfo and reads
 * the size from disk. The name and extension are worked out from the path on each call, so the
 * path must be set before either is read. from() leaves the title null and the album id at -1
 * until their setters are called.
 */
package audio;

import android.content.Context;

import app.ffmpeg.ClipInfo;

import java.io.File;

/**
 * An audio file as the tools use it, filled from ffmpeg's probe of the file.
 */
public class AudioLoader {
    private String path;
    private String title;
    private String audioBitrate;
    private String audioCodec;
    private long durationMs;
    private String duration;
    private String audioChannels;
    private String sampleRate;
    private long fileSize;
    private String format;
    /**
     * -1 until setAlbumId gives a value.
     */
    private long albumId = -1;

    public static AudioLoader from(Context context, ClipInfo clipInfo) {
        AudioLoader audio = new AudioLoader();
        audio.setPath(clipInfo.path);
        audio.setAudioBitrate(clipInfo.audioBitrate);
        audio.setAudioCodec(clipInfo.audioCodec);
        audio.setDurationMs(clipInfo.durationMs);
        audio.setDuration(clipInfo.duration);
        audio.setAudioChannels(clipInfo.audioChannels);
        audio.setSampleRate(clipInfo.audioSampleRate);
        // File.length() gives 0 when the file is gone or can't be read.
        audio.setFileSize(new File(clipInfo.path).length());
        // This must come after setPath, because getExtension reads the path.
        audio.setFormat(audio.getExtension());
        return audio;
    }

    public String getPath() {
        return path;
    }

    /** The file name without its extension. */
    public String getName() {
        String name = new File(path).getName();
        // lastIndexOf splits at the last dot. "a.b.mp3" gives "a.b".
        int dot = name.lastIndexOf('.');
        // The dot must come after the first character, so a name like ".mp3" is returned whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getTitle() {
        return title;
    }

    /** The extension without its dot; "" when there is none. */
    public String getExtension() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // "song.mp3" gives "mp3". ".mp3" and "song" both give "", because a dot at index 0 does
        // not count.
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /** As ffmpeg prints it, e.g. "128 kb/s". */
    public String getBitrate() {
        return audioBitrate;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAudioBitrate(String audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    /** As ffmpeg prints it, "hh:mm:ss.xx". */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAudioChannels(String audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
