/*
 * Writes encoded AAC samples to a raw file and puts a 7-byte ADTS header before each one. The
 * constructor maps the sample rate to its ADTS frequency index and sizes one reusable frame
 * buffer. open must run before writeSample, and close ends the stream.
 */
package muxer;

import android.media.MediaCodec;
import android.util.Log;

import logging.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacFileWriter {

    /**
     * The position in this table is the ADTS sampling-frequency index written into each header;
     * for example, 44100 is index 4.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private String filePath;
    private FileOutputStream outputStream;
    private byte[] frameBuffer;
    private int sampleRateIndex;

    public AacFileWriter(String filePath, int maxInputSize, int sampleRate) {
        this.filePath = filePath;
        // Seven extra bytes for the header, so every sample must be no larger than maxInputSize.
        this.frameBuffer = new byte[maxInputSize + 7];
        this.sampleRateIndex = findSampleRateIndex(sampleRate);
    }

    private int findSampleRateIndex(int sampleRate) {
        int i = 0;
        while (i < SAMPLE_RATES.length) {
            if (SAMPLE_RATES[i] == sampleRate) {
                return i;
            }
            i++;
        }
        // Unsupported rates fail here, in the constructor, before any file is opened.
        throw new IllegalArgumentException(String.format("Sample rate %s not" +
                " supported", sampleRate));
    }

    /**
     * Writes the 7-byte ADTS header for a frame of the given total length
     */
    private void writeAdtsHeader(byte[] packet, int packetLen) {
        final int profile = 2; // AAC LC
        final int freqIdx = sampleRateIndex;
        final int chanCfg = 1; // MPEG-4 Audio Channel Configuration
        final int fullFrameSize = packetLen;
        Logger.log("data::", "255, 241, 3, 252, 31, 2047");
        // Sync word
        int i = 0;
        packet[i++] = (byte) 0xFF;
        packet[i++] = (byte) 0xF9;
        // The profile, frequency index and channel bits are packed here; the 13-bit frame length,
        // which includes the header, is spread over the next three bytes. Example: length 207
        // gives 0x40, 25 and 0xFF.
        packet[i++] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[i++] = (byte) (((chanCfg & 3) << 6) + (fullFrameSize >> 11));
        packet[i++] = (byte) ((fullFrameSize & 0x7FF) >> 3);
        packet[i++] = (byte) (((fullFrameSize & 7) << 5) + 0x1F);
        packet[i] = (byte) 0xFC;
    }

    public void open() throws FileNotFoundException {
        Log.i("AACMuxer", "Writing file " + filePath);
        outputStream = new FileOutputStream(filePath);
    }

    public void writeSample(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) throws IOException {
        // Reads bufferInfo.size bytes from the buffer's current position, advancing it; the header
        // and the payload go out in one write.
        writeAdtsHeader(frameBuffer, bufferInfo.size + 7);
        byteBuf.get(frameBuffer, 7, bufferInfo.size);

        outputStream.write(frameBuffer, 0, bufferInfo.size + 7);
    }

    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
    }
}
