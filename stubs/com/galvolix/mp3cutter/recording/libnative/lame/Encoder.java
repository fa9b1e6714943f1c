/*
 * Stand-in for the app's native LAME wrapper (a JNI library that no registry serves). The same
 * calls hand the PCM to jump3r, a pure-Java port of LAME on Maven Central. jump3r takes its
 * input format as javax.sound.sampled.AudioFormat, which the JVM has and Android does not.
 */
package com.galvolix.mp3cutter.recording.libnative.lame;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Encoder {
    private static int instanceCount;

    private final LameEncoder lame;
    private final int channels;
    private final int instanceIndx;

    private Encoder(Builder builder) {
        channels = builder.channels;
        lame = new LameEncoder(new AudioFormat(builder.sampleRate, 16, builder.channels, true, false),
                builder.bitrate,
                builder.outChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                builder.quality, false);
        synchronized (Encoder.class) {
            instanceIndx = instanceCount++;
        }
    }

    public int getInstanceIndx() {
        return instanceIndx;
    }

    /**
     * Encodes samples per channel (right is used only for stereo input) and returns the number of
     * MP3 bytes put in mp3buf.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            pcm[p++] = (byte) left[i];
            pcm[p++] = (byte) (left[i] >> 8);
            if (channels == 2) {
                pcm[p++] = (byte) right[i];
                pcm[p++] = (byte) (right[i] >> 8);
            }
        }
        return lame.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes the frames still held by the encoder to mp3buf and returns their byte count. */
    public int flush(byte[] mp3buf) {
        return lame.encodeFinish(mp3buf);
    }

    public static class Builder {
        private final int channels;
        private final int sampleRate;
        private final int outChannels;
        private final int bitrate;
        private final int quality;

        public Builder(int channels, int sampleRate, int outChannels, int bitrate, int quality) {
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.outChannels = outChannels;
            this.bitrate = bitrate;
            this.quality = quality;
        }

        public Encoder create() {
            return new Encoder(this);
        }
    }
}
