package app.audio2;

import com.galvolix.mp3cutter.recording.libnative.lame.Encoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import logging.Logger;

/**
 * Encodes 16-bit little-endian PCM to MP3 with the LAME Encoder and writes it to a file.
 */
public class Mp3Writer  implements AudioSink {

    private  Encoder          encoder;
    private int               sampleRate;
    private int               channels;
    private int               encoderChannels;
    private int               quality;
    private int               bitrate;
    private byte []           buffer;
    private FileOutputStream  output;
    private int               bytesWritten;

    private static final int[] bitrateTable = {8, 16, 24, 32, 40, 48, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    public Mp3Writer(int channels, int sampleRateHertz, int bufferSize, boolean highQuality)
    {
        this.channels = channels;
        this.sampleRate = sampleRateHertz;
        encoderChannels = channels;

        // In LAME a lower quality number means slower, better encoding. High quality uses 2 at 128
        // kbps; otherwise 7 at 32 kbps.
        if (highQuality) {
            quality = 2;
            bitrate = 128;
        } else {
            quality = 7;
            bitrate = 32;
        }

        bytesWritten = 0;
        Logger.log("Bitrates::", ((16.0f * channels * sampleRateHertz / 1000.0f) + ", " + bitrate + ", " + this.channels + ", " + this.sampleRate));
        // Output buffer sized from the input size. For example, bufferSize 4096 gives 4096 × 2 ×
        // 1.25 + 7200 = 17440 bytes.
        buffer = new byte[(int)(bufferSize * 2 * 1.25 + 7200)];
    }

    @Override
    public void close() throws IOException
    {
        // flush returns the byte count of the final frames still held by the encoder. The file is
        // closed whether or not there are any, and a failed write reaches the caller.
        int ret = encoder.flush(buffer);
        try {
            if (ret > 0) {
                output.write(buffer, 0, ret);
            }
        }
        finally {
            output.close();
        }
    }

    @Override
    public void open(String outPath) throws FileNotFoundException

    {
        encoder = new Encoder.Builder(channels, sampleRate, encoderChannels, bitrate, quality)
                        .create();

        Logger.log("EncoderInstanceRecording::", encoder.getInstanceIndx() + "");

        output = new FileOutputStream(outPath);
        bytesWritten = 0;
    }

    @Override
    public void write(byte [] audioData, int offset, int length) throws IOException
    {
        if (length > 0 ) {
            // The given range is converted. Mono samples are passed as both the left and right
            // input; interleaved stereo is split into its left and right samples.
            short[] buffer = new short[length/2]; // Two bytes per 16-bit sample
            ByteBuffer.wrap(audioData, offset, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
            short[] left = buffer, right = buffer;
            if (channels == 2) {
                left = new short[buffer.length / 2];
                right = new short[buffer.length / 2];
                for (int i = 0; i < left.length; i++) {
                    left[i] = buffer[2 * i];
                    right[i] = buffer[2 * i + 1];
                }
            }
            int mp3EncodeResult = encoder.encode(left, right, left.length, this.buffer);
            if (mp3EncodeResult > 0) {
                // A failed write reaches the caller rather than being dropped.
                output.write(this.buffer, 0, mp3EncodeResult);
            }
            bytesWritten += length;
        }
    }

}
