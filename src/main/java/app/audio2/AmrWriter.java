package app.audio2;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import muxer.AmrFileWriter;

/**
 * Encodes PCM to AMR-NB with MediaCodec and writes the frames through AmrFileWriter. The encoder
 * is always 8 kHz mono at 12200 bps, whatever the constructor arguments.
 */
public class AmrWriter extends Thread implements AudioSink {  // Drains the encoder output on its own thread

    private static int[]           amrBitrates 	      = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
    private AmrFileWriter          amrWriter;
    private MediaFormat            format;
    private MediaCodec             codec;
    private volatile boolean       running;
    private ByteBuffer[]           inputBuffers;
    private ByteBuffer[]           outputBuffers;
    private final long             timeoutUs         = 120 * 1000;
    private int                    totalBytes        = 0;
    private long                   presentationTimeUs;
    private int                    sampleRate;
    private int                    channelMask;

    public AmrWriter(int sampleRate, int bitRate, int channelCount, int channelMask, int bufferSize) throws IOException
    {
        this.channelMask = channelMask;
        presentationTimeUs = 0;
        this.sampleRate = sampleRate;
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        // AMR-NB runs at 8000 Hz. sampleRate is used only for timestamps, so the input must
        // already be 8 kHz.
        format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB,
                8000,
                channelCount);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE,
                12200); // Hard coded
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000); // Always 8 kHz
        // bitRate is only logged.
        Log.i("M4AAudioOutput", "BitRate = " + bitRate);
        codec.configure(format,
                null /* surface */,
                null /* crypto */,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
      }

    private void drainOutput()
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        int ix = codec.dequeueOutputBuffer(info, timeoutUs);
        if (ix >= 0) {
            ByteBuffer buffer = outputBuffers[ix];
            buffer.position(info.offset);
            buffer.limit(info.size);
            // Write errors are logged, not thrown, so the output buffer is still released and the
            // drain loop keeps running.
            try {
                writeSample(buffer, info);
            }
            catch (Throwable e1) {
                Log.e("M4AAudioOutput", "Failed to write sample", e1);
            }
            codec.releaseOutputBuffer(ix, false);
            buffer.clear();
            // The end of stream queued by close() comes out last: the drain loop ends on it.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                running = false;
            }
        } else
        if (ix == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = codec.getOutputBuffers();
        } else
        if (ix == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i("M4aAudioOutput", "Media format is " + codec.getOutputFormat().toString());
        }
    }

    private void writeSample(ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException
    {
        int sampleDataSize = info.size - info.offset;
        if (sampleDataSize > 0) {
            amrWriter.writeSample(0, buffer, info);
        }
    }

    @Override
    public void close() throws IOException
    {
        // The drain loop must exit before the codec stops and the file closes: end of stream makes
        // the codec hand out the frames it still holds, and the loop ends once it has written them.
        // The file is closed last, so no sample arrives after it.
        int ix = codec.dequeueInputBuffer(timeoutUs);
        if (ix >= 0) {
            codec.queueInputBuffer(ix, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            running = false;
        }
        try {
            join();
        }
        catch (Throwable e) {
            Log.e("M4AAudioOutput", "InterruptedException", e);
        }
        finally {
            codec.stop();
            codec.release();
            codec = null;
            amrWriter.close();
        }
    }

    @Override
    public void open(String outPath) throws IOException
    {
        // The file is opened before the codec and thread start, so the first drained sample has
        // somewhere to go.
        amrWriter = new AmrFileWriter(outPath);
        amrWriter.open();
        codec.start();
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        // Set before the thread starts, so a close() that comes first is not undone.
        running = true;
        this.start();
    }

    @Override
    public void run()
    {
        while (running) {
            drainOutput();
        }
    }

    @Override
    public void write(byte [] input, int offset, int length)
    {
        // If no input buffer frees within 120 ms, the chunk is dropped. Length 0 takes no buffer,
        // since one taken and not queued would be lost to the codec.
        int ix = length > 0 ? codec.dequeueInputBuffer(timeoutUs) : MediaCodec.INFO_TRY_AGAIN_LATER;
        if (ix >= 0 && length > 0) {
            ByteBuffer buffer = inputBuffers[ix];
            buffer.clear();
            buffer.put(input, offset, length);
            totalBytes += length;
            codec.queueInputBuffer(ix, 0, length, presentationTimeUs, 0);
            // Example at 8000 Hz: 16000 bytes gives 8000 samples, or 1,000,000 µs.
            presentationTimeUs = totalBytes / 2 * 1000000L / sampleRate;
        }
    }

}
