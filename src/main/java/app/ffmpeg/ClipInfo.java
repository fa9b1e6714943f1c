/*
 * Holds one clip's media properties as text read from ffmpeg output, plus the duration in
 * milliseconds.
 */
package app.ffmpeg;

public class ClipInfo {

    public String path;
    public String videoCodec;
    public String videoResolution;
    public String videoBitrate;
    public String videoFps;
    public String audioCodec;
    public String audioSampleRate;
    public String audioChannels;
    public String audioBitrate;
    public String rotation;
    public String duration; //format hours:minutes:seconds
    public long durationMs;

    public ClipInfo(String path) {
        this.path = path;
    }

    /**
     * Any one audio field being set counts as audio. A clip can report both audio and video.
     */
    public boolean hasAudio(){
        return audioCodec != null || audioBitrate != null || audioSampleRate != null || audioChannels != null;
    }

    public boolean hasVideo(){
        return  videoCodec != null || videoResolution != null || videoBitrate != null;
    }
}
