package app.audio;

import java.io.IOException;

/**
 * Lifecycle: prepare, then start, then stop. setGain can be called between them.
 */
public interface Recorder {

    /**
     * Prepare an encoder to consume the recorded audio. This method must be called
     * before calling {@link #start(String)}.
     *
     * @param format             the name of the encoding format.
     * @param audioSource        the id of the audio source. See
     *                           {@link android.media.MediaRecorder.AudioSource} for the list of possible source values.
     * @param recordingSampleRate the preferred sample rate for the audio recording; other
     *                           common rates are tried if it cannot be used.
     * @param channelMask        specifies which channel mask configuration should be used.
     *                           See {@link android.media.AudioFormat} for the list of possible values.
     * @param encoding           the id of the sample format. See {@link android.media.AudioFormat} for
     *                           the list of possible values.
     * @param encodingBitRate    the audio bit rate for the encoded output. Note
     *                           that some encoders may ignore this.
     * @return return true if configuration successful
     */
    public boolean prepare(String filePath, String format, int audioSource,
                           int recordingSampleRate, int channelMask, int encoding, int encodingBitRate)
            throws IOException;

    /**
     * Start recording the audio to the given file.
     */
    public boolean start(String filePath);

    /**
     * Stop the recording and close the output.
     */
    public void stop();

    /**
     * Set the gain on the recording level.
     *
     * @param value negative to attenuate, positive to amplify
     */
    void setGain(int value);
}
