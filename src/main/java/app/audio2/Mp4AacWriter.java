package app.audio2;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes PCM to AAC-LC with MediaCodec and muxes it into MP4. write() feeds input on the caller's
 * thread, while run() drains output on this thread.
 */
public class Mp4AacWriter extends Thread implements AudioSink { // Drains the encoder output on its own thread

    private static int[]           bitrates 		   = {64000, 128000 };
    MediaFormat                    format;
    private MediaCodec             codec;
    private volatile boolean       running;
    private boolean                muxerStarted;
    private ByteBuffer[]           inputBuffers;
    private ByteBuffer[]           outputBuffers;
    private MediaMuxer             muxer;
    /**
     * Each dequeue waits at most 120 ms (120 × 1000 µs).
     */
    private final long             timeoutUs         = 120 * 1000;
    private int                    trackIndex;
    private int                    bytesWritten      = 0;
    private long                   presentationTimeUs;
    private int                    sampleRate;
    private int                    channelMask;

    public Mp4AacWriter(int sampleRate, int bitRate, int channelCount, int channelMask, int bufferSize) throws IOException
    {
        this.channelMask = channelMask;
        presentationTimeUs = 0;
        this.sampleRate = sampleRate;
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

        // A channel count of 1 selects the mono mask; any other value selects stereo.
        format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate,
                channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE,
                bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, (channelCount == 1) ? AudioFormat.CHANNEL_IN_MONO :
                                                                         AudioFormat.CHANNEL_IN_STEREO);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        Log.i("M4AAudioOutput", "BitRate = " + bitRate);

        codec.configure(format,
                null /* surface */,
                null /* crypto */,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
	}

    private void drainOutput()
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        // A timeout returns INFO_TRY_AGAIN_LATER, which matches no branch, so run() simply calls
        // again.
        int ix = codec.dequeueOutputBuffer(info, timeoutUs);
        if (ix >= 0) {
            ByteBuffer buffer = outputBuffers[ix];
            buffer.position(info.offset);
            buffer.limit(info.size);

            writeSample(buffer, info);

            codec.releaseOutputBuffer(ix, false);
            buffer.clear();
            // The end of stream queued by close() comes out last: the drain loop ends on it.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                running = false;
            }
        } else if (ix == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = codec.getOutputBuffers();
        } else if (ix == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            format = codec.getOutputFormat();
            trackIndex = muxer.addTrack(format);
            muxer.start();
            muxerStarted = true;
            Log.i("M4aAudioOutput", "Media format is " + codec.getOutputFormat().toString());
        }
    }

    private void writeSample(ByteBuffer buffer, MediaCodec.BufferInfo info)
    {
        // Zero-size buffers are not passed to the muxer.
        int sampleDataSize = info.size - info.offset;
        if (sampleDataSize > 0) {
            muxer.writeSampleData(trackIndex, buffer, info);
        }
    }

    @Override
    public void close()
    {
        // End of stream makes the codec hand out the frames it still holds, and the drain loop
        // ends once it has written them. Only after that are the codec and muxer stopped.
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
            // Runs in finally so the codec and muxer are released even if join is interrupted. A
            // muxer that never got the output format was never started, and stop() would throw.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    @Override
    public void open(String outName) throws IOException
    {
        muxer = new MediaMuxer(outName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        codec.start();
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

        // Started last, so the buffer arrays and the muxer exist before the first drain. A Thread
        // can start only once, so open works once per instance. running is set before the start,
        // so a close() that comes first is not undone.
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
            bytesWritten += length;
            codec.queueInputBuffer(ix, 0, length, presentationTimeUs, 0);
            // Timestamp for the next buffer, assuming 2 bytes per sample. For example, 88200 bytes
            // at 44100 Hz gives 44100 samples, or 1,000,000 µs.
            presentationTimeUs = bytesWritten / 2 * 1000000L / sampleRate;
        }
    }


}
