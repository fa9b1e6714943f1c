/*
 * Captures PCM through AudioRecord and streams it into a file sink chosen by format name. prepare
 * calls configure, which sizes a buffer of about 20 ms and builds the AudioRecord and the sink; it
 * retries at fallback sample rates until the AudioRecord initializes. start opens the sink and
 * launches a thread that starts capture, wakes the waiting caller and then runs a Looper. Each
 * periodic position notification reads one buffer, applies any gain and writes it. stop posts a
 * message that makes that thread stop and release capture, close the sink and quit its loop, and
 * then joins the thread.
 */
package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.audio2.AmrWriter;
import app.audio2.AudioSink;
import app.audio2.Mp3Writer;
import app.audio2.Mp4AacWriter;
import app.audio2.WavWriter;
import codec.AacEncoder;
import logging.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Records PCM with AudioRecord and feeds each buffer to the chosen encoder. prepare must succeed
 * before start, and stop must be called once done, since it releases the AudioRecord.
 */
public class AudioRecorder implements Recorder, AudioRecord.OnRecordPositionUpdateListener {
    /**
     * Format name as passed to configure, compared case-insensitively to pick the sink.
     */
    private String format;
    /**
     * Passed to the m4a, amr and aac sinks; the wav and mp3 constructors do not take it.
     */
    private int bitRate;
    private int sampleRate;
    /**
     * Any encoding other than ENCODING_PCM_16BIT is counted as 8 bits per sample.
     */
    private int encoding;
    /**
     * Any mask other than CHANNEL_IN_MONO is counted as two channels.
     */
    private int channelMask;
    private int audioSource;
    /**
     * Byte size handed to the AudioRecord constructor and to most sinks; configure keeps it at or
     * above AudioRecord.getMinBufferSize.
     */
    private int bufferSize;
    /**
     * Frames between periodic notifications; it also sets the size of audioBuffer.
     */
    private int framesPerBuffer;
    private short channelCount;
    private short bitsPerSample;
    private String filePath;
    /**
     * Set true by startRecording and false by configure and stopRecording; onPeriodicNotification
     * reads and writes only while it is true.
     */
    private boolean recording;
    private long startTime;

    private static String TAG = "RawAudioRecorder";

    /**
     * Reused for every read, so gain is applied in place and the next read overwrites it.
     */
    private byte[] audioBuffer;
    /**
     * Becomes null once stopRecording has released it.
     */
    private AudioRecord audioRecord;
    private Thread recordingThread;
    /**
     * Built by configure, opened by startRecording and closed by stopRecording through
     * closeWriter.
     */
    private AudioSink encoder;
    /**
     * Created on the recording thread while it holds the recorder's lock; stop treats null as
     * "capture never started".
     */
    private Handler handler;
    /**
     * Null means no gain is applied; setGain replaces it.
     */
    private GainProcessor gainProcessor;
    private final AudioManager audioManager;

    /**
     * Runs on its own thread. It starts capture, wakes startRecording and then stays in a Looper,
     * so the stop message is handled on this same thread.
     */
    private class RecordingThread implements Runnable {
        /**
         * Saved so that StopHandler can quit this thread's loop.
         */
        Looper looper;

        @Override
        public void run() {
            // Moves this thread to the urgent audio scheduling priority before capture begins.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // Looper.prepare must run here before the Handler is created and before Looper.loop.
            Looper.prepare();
            // startRecording holds this same lock from before the thread starts until its wait()
            // releases it, so notifyAll below can only fire once the caller is waiting; otherwise
            // the wake-up could be lost and start would block.
            synchronized (recorder) {
                looper = Looper.myLooper();
                // The bytes from this first read are never written, because each notification
                // reads into audioBuffer again before writing.
                audioRecord.startRecording();
                audioRecord.read(audioBuffer, 0, audioBuffer.length); // prime the
                // recorder...

                // started recording
                recorder.notifyAll();
                Log.d(TAG, "Notify recording started");

                // Assigned before the lock is released, and a thread woken from wait must take the
                // lock back first, so startRecording returns only after handler is set.
                handler = new StopHandler(this);
            }
            // Blocks until StopHandler calls looper.quit; run then returns, which is what lets
            // stop's join finish.
            Looper.loop(); // Start message loop to wait for stop message
        }

        private class StopHandler extends Handler {
            final RecordingThread thread;

            StopHandler(RecordingThread thread) {
                this.thread = thread;

            }

            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 triggers a stop; any other message is ignored.
                if (msg.what == 0) {
                    // Stops and releases the AudioRecord and closes the sink on this thread,
                    // before the loop is quit.
                    recorder.stopRecording();
                    // Only logs whether the message is being handled on the recording thread's own
                    // Looper.
                    if (Looper.myLooper() == looper) {
                        Logger.log("LooperState::", "same");
                    }

                    // Ends Looper.loop in run.
                    looper.quit();
                }
            }
        }

        /**
         * Shared lock and wait/notify target with startRecording.
         */
        final AudioRecorder recorder;

        RecordingThread(AudioRecorder recorder) {
            this.recorder = recorder;
        }

    }

    /**
     * Only fetches the audio service; prepare must still run before start.
     */
    public AudioRecorder(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }




    /**
     * A failure to close is logged and swallowed, so stopRecording still goes on to clear
     * audioRecord.
     */
    private void closeWriter() {
        if (encoder != null) {
            try {
                encoder.close();
            } catch (Throwable t) {
                Log.e("ERROR", "Failed to close stream: ", t);
            }
        }
    }

    /**
     * Blocks until the recording thread has started capture and called notifyAll. It returns false
     * when opening the encoder or starting capture throws.
     */
    private boolean startRecording(String filePath) {
        synchronized (this) {
            try {
                this.filePath = filePath;
                // If prepare never built a sink, encoder is null; the resulting exception is
                // caught below and start returns false.
                encoder.open(filePath);
                recording = true;
                startTime = new Date().getTime();
                // The thread is started while this lock is held, so it blocks at
                // synchronized(recorder) until wait() below releases the lock.
                recordingThread = new Thread(new RecordingThread(this));
                recordingThread.start();
                try {
                    Log.d(TAG, "Waiting for recording to start in thread");
                    // Releases the lock and resumes after notifyAll in RecordingThread.run; if
                    // interrupted instead, it logs and still returns true.
                    this.wait();
                    Log.d(TAG, "Recording stared - continue");
                } catch (InterruptedException e) {
                    Log.d(TAG, "Intrupted");
                }
            } catch (Throwable e) {
                // Any failure here, including from encoder.open or thread start, is reported as
                // false.
                Logger.log("ErrorMessage::", e.getMessage());
                return false;
            }
            return true;
        }
    }


    @Override
    public void setGain(int value) {
        // bitsPerSample is read now, so this belongs after prepare; before prepare the field is
        // still 0 and GainProcessor takes its byte-wise path. A value of 0 turns gain off.
        if (value != 0)
            this.gainProcessor = new GainProcessor(value, this.bitsPerSample);
        else
            this.gainProcessor = null;
    }

    @Override
    public boolean start(String filePath) {
        this.filePath = filePath;
        return startRecording(filePath);
    }

    /**
     * Runs from StopHandler on the recording thread. Capture is stopped before release and the
     * sink is closed after it; nulling audioRecord makes a second call do nothing.
     */
    private void stopRecording() {
        // Cleared first so that any later notification skips the read.
        this.recording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            closeWriter();
            audioRecord = null;
        }
    }

    @Override
    public void onMarkerReached(AudioRecord record) {
    }

    /**
     * Fires each time framesPerBuffer frames have been captured, per the period set in configure.
     */
    @Override
    public void onPeriodicNotification(AudioRecord record) {
        if (recording) {
            // May return fewer bytes than audioBuffer.length, or a negative error code.
            int numberOfBytes = audioRecord.read(audioBuffer, 0, audioBuffer.length);

            try {
                ByteBuffer inputBuffer = ByteBuffer.wrap(audioBuffer);
                inputBuffer.position(numberOfBytes);
                inputBuffer.flip();

                // applyGain processes the whole array, not only the bytes just read; only the
                // first numberOfBytes reach the sink.
                if (gainProcessor != null) {
                    this.gainProcessor.applyGain(audioBuffer);
                }

                // Only the bytes this read returned; a negative error code fails position() above.
                encoder.write(audioBuffer, 0, numberOfBytes);

            } catch (Throwable t) {
                // A failed write is logged and capture carries on with the next buffer.
                Log.e("ERROR", "Failed to write to file: ", t);
            }
        }
    }

    // Note, stop should be called when you are done with this object
    @Override
    public void stop() {
        // Returns early when start never set up the handler, such as when stop is called before
        // start or start failed; the AudioRecord that prepare made is released first.
        if (this.handler == null) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return;
        }

        // 0 is the only code StopHandler acts on.
        Message m = new Message();
        m.what = 0;
        this.handler.sendMessage(m);
        try {
            // Returns once StopHandler has quit the loop and run has ended, so capture is released
            // and the sink closed when stop returns; an interrupted join is logged and
            // recordingThread is left set.
            recordingThread.join();
            // Wait till thread is done
            recordingThread = null;
        } catch (Throwable e) {
            Log.e("ERROR", "Error waiting for thread: ", e);
        }
    }


    /**
     * Returns false when the AudioRecord does not initialize, so prepare can try another rate, and
     * throws IllegalArgumentException for an unknown format. Each call rebuilds the buffer, the
     * AudioRecord and the sink.
     */
    private boolean configure(String format, int audioSource,
                              int sampleRate, int channelMask, int encoding,
                              int bitRate) throws IOException {
        recording = false;

        this.channelMask = channelMask;
        this.sampleRate = sampleRate;

        if (format.equalsIgnoreCase("amr")) {
            // amr always uses 8000 Hz, so every retry in prepare gets the same rate.
            this.sampleRate = 8000;
        }

        this.encoding = encoding;
        this.format = format;
        this.audioSource = audioSource;
        this.bitRate = bitRate;

        bitsPerSample = (short) (encoding != AudioFormat.ENCODING_PCM_16BIT ? 8 : 16);
        channelCount = (short) (this.channelMask != AudioFormat.CHANNEL_IN_MONO ? 2 : 1);
        // 20 ms of frames, for example 44100 * 20 / 1000 = 882 at 44100 Hz.
        framesPerBuffer = this.sampleRate * (20) / 1000; // uses
        // 20ms
        bufferSize = framesPerBuffer * 2 * bitsPerSample * channelCount / 8;
        // Below the device minimum, the minimum is used and framesPerBuffer is derived from it,
        // keeping the period at about half the buffer. For example, a minimum of 8192 bytes for
        // 16-bit mono gives 8192 / 4 = 2048 frames.
        if (bufferSize < AudioRecord.getMinBufferSize(this.sampleRate,
                this.channelMask, encoding)) {
            framesPerBuffer = (bufferSize = AudioRecord.getMinBufferSize(this.sampleRate,
                    this.channelMask, this.encoding))
                    / (2 * bitsPerSample * this.channelCount / 8);
        }

        // One period of frames, about half of bufferSize; for the 44100 Hz stereo example this is
        // 882 * 16 * 2 / 8 = 3528 bytes.
        audioBuffer = new byte[framesPerBuffer * this.bitsPerSample
                * this.channelCount / 8];

        audioRecord = new AudioRecord(this.audioSource, this.sampleRate,
                this.channelMask, this.encoding, bufferSize);

        // Release and return false, so the caller can retry with another rate.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return false;
        }
        // With this listener and period, onPeriodicNotification is called once per framesPerBuffer
        // frames after capture starts.
        audioRecord.setRecordPositionUpdateListener(this);
        audioRecord.setPositionNotificationPeriod(framesPerBuffer);

        if (this.format.equalsIgnoreCase("wav")) {
            encoder = new WavWriter(this.sampleRate,
                    bitsPerSample, this.channelMask, this.channelCount);
        } else if (this.format.equalsIgnoreCase("m4a")) {
            encoder = new Mp4AacWriter(this.sampleRate,
                    this.bitRate, this.channelCount, this.channelMask, this.bufferSize);
        } else if(this.format.equalsIgnoreCase("amr")) {
            encoder = new AmrWriter(this.sampleRate,
                    this.bitRate, this.channelCount, this.channelMask, this.bufferSize);
        } else if(this.format.equalsIgnoreCase("aac")) {
            encoder = new AacEncoder(this.sampleRate,
                    this.bitRate, this.channelCount, this.channelMask, this.bufferSize);
        } else if(this.format.equalsIgnoreCase("mp3")){
            encoder = new Mp3Writer(
                    this.channelCount, this.sampleRate, this.bufferSize, false);
        } else {
            // Releases capture before throwing; prepare does not catch this, so no fallback rates
            // are tried for an unknown format.
            audioRecord.release();
            throw new IllegalArgumentException(this.format);
        }

        return true;
    }

    /**
     * Tries up to six configurations. count starts at -1 for the requested rate, then 0 to 4 index
     * tryRates, so after 22050, 48000, 44100 and 11025 the last try is 8000. The loop stops at the
     * first success or when ++count reaches 5; a requested rate that is already in the list is
     * tried twice.
     */
    @Override
    public boolean prepare(String filePath, String format,
                           int audioSource, int sampleRate, int channelMask,
                           int encoding, int bitRate) throws IOException {

        boolean configured = false;
        // Fallback rates, tried in this order.
        int[] tryRates = new int[]{22050, 48000, 44100, 11025, 8000};
        // -1 tries the requested sample rate first, then the fallback rates
        int count = -1;
        do {
            configured = configure(
                    format,
                    audioSource,
                    count < 0 ? sampleRate : tryRates[count],
                    channelMask, encoding, bitRate);
        } while (++count < 5 && !configured);
        return configured;
    }

}
