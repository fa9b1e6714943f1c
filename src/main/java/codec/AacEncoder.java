/*
 * Encodes PCM to AAC on two threads that share the codec and the volatile running flag. On the
 * caller's thread, write() copies each chunk into a codec input buffer and stamps it with a time
 * derived from the bytes queued so far. The thread started by open() loops in drainOutput, handing
 * each encoded frame to the writer. Calls must come in the order constructor, open, write as often
 * as needed, then close. close() queues end of stream, waits for the drain thread to see it, then
 * stops the codec and closes the file.
 */
package codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.audio2.AudioSink;
import muxer.AacFileWriter;

/**
 * Encodes PCM to AAC-LC with MediaCodec and writes each frame behind an ADTS header through
 * AacFileWriter (a ".aac" file). write() feeds input on the caller's thread, while run() drains
 * output on this thread.
 */
public class AacEncoder extends Thread implements AudioSink {

    /**
     * 120 ms in microseconds. It bounds each wait for an input or output buffer, and so how long
     * each pass of run() blocks.
     */
    private final long             timeoutUs         = 120 * 1000;
    private final MediaCodec       codec;
    private final int              sampleRate;
    private final int              bufferSize;
    private AacFileWriter          aacWriter;
    /**
     * Set by open and close on the caller's thread and cleared by drainOutput on this thread, so
     * it is volatile.
     */
    private volatile boolean       running;
    private ByteBuffer[]           inputBuffers;
    private ByteBuffer[]           outputBuffers;
    /**
     * Counts the PCM bytes queued; the next timestamp is derived from it.
     */
    private int                    totalBytes        = 0;
    /**
     * The time given to the next queued chunk; it is 0 for the first one.
     */
    private long                   presentationTimeUs;

    public AacEncoder(int sampleRate, int bitRate, int channels, int channelMask, int bufferSize) throws IOException
    {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelMask);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    private void drainOutput() throws IOException
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Any negative code other than a buffer change, such as a timeout or a format change, just
        // returns so that run() tries again.
        int ix = codec.dequeueOutputBuffer(info, timeoutUs);
        if (ix >= 0) {
            // The codec-specific data is no frame: each ADTS header carries the settings.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer buffer = outputBuffers[ix];
                // position and limit frame exactly the encoded bytes for the writer.
                buffer.position(info.offset);
                buffer.limit(info.offset + info.size);
                aacWriter.writeSample(0, buffer, info);
            }
            // Every dequeued buffer goes back, including config and empty ones, or the codec would
            // run out of output buffers.
            codec.releaseOutputBuffer(ix, false);
            // End of stream ends the run() loop, which lets close()'s join return.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                running = false;
            }
        } else if (ix == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = codec.getOutputBuffers();
        }
    }

    @Override
    public void open(String outPath) throws IOException
    {
        // The writer is opened before the codec and the thread start, because the first drained
        // frame is written through it.
        aacWriter = new AacFileWriter(outPath, bufferSize, sampleRate);
        aacWriter.open();
        codec.start();
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        // running is set before start(), or run() could exit at once.
        running = true;
        this.start();
    }

    @Override
    public void run()
    {
        while (running) {
            try {
                drainOutput();
            } catch (IOException e) {
                // The error is logged and the loop goes on; that frame is lost.
                Log.e("AacEncoder", "Failed to write frame", e);
            }
        }
    }

    @Override
    public void write(byte[] input, int offset, int length)
    {
        // Empty or negative lengths are ignored.
        if (length <= 0) {
            return;
        }
        // If no input buffer frees within 120 ms, the chunk is dropped.
        int ix = codec.dequeueInputBuffer(timeoutUs);
        if (ix >= 0) {
            ByteBuffer buffer = inputBuffers[ix];
            buffer.clear();
            buffer.put(input, offset, length);
            totalBytes += length;
            codec.queueInputBuffer(ix, 0, length, presentationTimeUs, 0);
            // Counts 2 bytes per sample. For example, at 44100 Hz after 88200 bytes: 44100 ×
            // 1000000 / 44100 = 1000000 µs. It is updated after queueing, so it dates the next
            // chunk.
            presentationTimeUs = totalBytes / 2 * 1000000L / sampleRate;
        }
    }

    @Override
    public void close() throws IOException
    {
        // End of stream makes the codec hand out the frames it still holds; run() stops on it.
        int ix = codec.dequeueInputBuffer(timeoutUs);
        if (ix >= 0) {
            codec.queueInputBuffer(ix, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            running = false;
        }
        try {
            // Waits for run() to finish before the codec is stopped, because drainOutput still
            // uses it.
            join();
        } catch (InterruptedException e) {
            Log.e("AacEncoder", "InterruptedException", e);
        } finally {
            // In finally, so the codec and the file are released even when the wait is
            // interrupted.
            codec.stop();
            codec.release();
            aacWriter.close();
        }
    }
}
