/*
 * Tests the in-app recorder end to end through its dialog, and its WAV, MP3, AAC and AMR writers
 * and gain processor on their own. setUp feeds every new AudioRecord a synthetic tone, makes the
 * AAC and AMR-NB encoders copy their input, grants the microphone and collects the dialog's
 * answers on a main-looper Handler. The helpers run in a fixed order: open picks format and gain
 * and presses record, speak posts position events until enough audio has been served, and record
 * then presses stop and returns the file. The counters n, served, primed and reads are shared
 * between the fake microphone and the assertions, so the expected samples and sizes can be rebuilt
 * exactly.
 */
package com.galvolix.mp3cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.activity.AudioRecordDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import app.audio.AudioRecorder;
import app.audio.GainProcessor;
import app.audio2.AmrWriter;
import app.audio2.Mp3Writer;
import app.audio2.Mp4AacWriter;
import app.audio2.WavWriter;

/**
 * The in-app recorder as the audio list opens it. The microphone is Robolectric's AudioRecord fed
 * with a 440 Hz tone; this test plays the platform's part in posting the periodic position
 * callbacks. MediaCodec and MediaMuxer are Robolectric's: the codec hands its input on unchanged
 * (cut to 512 bytes a frame here), the muxer writes bare samples.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private static final int FRAME = 512;

    private AppCompatActivity activity;
    /**
     * Each distinct AudioRecord the source provider has seen, in order; the last one is the one
     * being read now.
     */
    private final List<AudioRecord> records = new ArrayList<>();
    /**
     * Copies of the messages the dialog sends back; a copy is kept because the looper recycles the
     * original after handleMessage returns.
     */
    private final List<Message> answers = new ArrayList<>();
    private Handler caller;
    /**
     * Peak sample value of the tone; at gain 1 it stays well inside the 16-bit range, so nothing
     * is clamped.
     */
    private int amplitude = 8000;
    /**
     * Sample index within the current AudioRecord; it is reset when a new record appears, so each
     * recording starts its tone at phase zero.
     */
    private long n;
    /**
     * Total bytes handed out by the microphone over all records in this test.
     */
    private long served;
    /**
     * Value of served when speak began, after the recorder's first read; expectedTone starts its
     * samples at primed / 2.
     */
    private long primed;
    /**
     * Reads counted since speak began; the codec formats expect one FRAME of output per read.
     */
    private int reads;

    @Before
    public void setUp() {
        // Robolectric asks for the source at each read
        ShadowAudioRecord.setSourceProvider(record -> {
            // Only the last record is compared, so a new record is appended once, while further
            // reads of the same record keep n running.
            if (records.isEmpty() || records.get(records.size() - 1) != record) {
                records.add(record);
                n = 0;
            }
            return microphone;
        });
        // The lambda narrows the input's limit to at most FRAME bytes and copies them unchanged,
        // so a 4096-byte input buffer yields a 512-byte output frame.
        ShadowMediaCodec.CodecConfig codec = new ShadowMediaCodec.CodecConfig(1 << 15, FRAME,
                (in, out) -> out.put(in.limit(in.position() + Math.min(in.remaining(), FRAME))));
        // AAC and AMR-NB share one config, so both formats hold the raw PCM cut into FRAME-sized
        // pieces.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, codec);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, codec);
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so pressing record starts at once; the permission test takes it back.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message.obtain(message) copies what, obj and the other fields before the
                // original is recycled.
                answers.add(Message.obtain(message));
            }
        };
    }

    private final ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] data, int offset, int asked, boolean blocking) {
            // The rate is read from the record, so the AMR recording at 8000 Hz still gets a 440
            // Hz tone.
            int rate = records.get(records.size() - 1).getSampleRate();
            // at most 0.1 s at 44100 Hz a read: less than the recorder's buffer there
            int size = Math.min(asked, 8820);
            // Each step writes one sample as two bytes, low byte first, and advances n once per
            // sample.
            for (int i = 0; i < size; i += 2, n++) {
                short s = tone(n, rate);
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            served += size;
            reads++;
            return size;
        }
    };

    private short tone(long n, int rate) {
        // Truncated toward zero; for example n = 25 at 44100 Hz gives an angle of about 1.5672 rad
        // and a sample of 7999.
        return (short) (amplitude * Math.sin(2 * Math.PI * 440 * n / rate));
    }

    /** Opens the dialog as RingtoneSelect does, picks format and gain, and presses record. */
    private Dialog open(String format, int gainDb) {
        // The message obtained from caller is the one the dialog answers with when recording ends
        // or is cancelled.
        AudioRecordDialog.newInstance(activity.getSupportFragmentManager(), caller.obtainMessage());
        // Runs the pending fragment transaction so the dialog exists before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((AudioRecordDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioRecordDialog")).getDialog();
        // The format is chosen by its position in the record_formats array, so the string must
        // match an entry exactly.
        String[] formats = activity.getResources().getStringArray(R.array.record_formats);
        ((Spinner) dialog.findViewById(R.id.record_format)).setSelection(Arrays.asList(formats).indexOf(format));
        ((SeekBar) dialog.findViewById(R.id.record_gain)).setProgress(gainDb + 20);
        dialog.findViewById(R.id.record_button).performClick();
        return dialog;
    }

    /** The microphone delivers `seconds` of tone after the recorder's first, discarded read. */
    private void speak(double seconds) throws Exception {
        AudioRecord record = records.get(records.size() - 1);
        // Bytes served before this point, including the recorder's first read, are not counted
        // toward the requested duration.
        primed = served;
        reads = 0;
        // Reflection is used to post the position event that the platform would send, which drives
        // the recorder's next read.
        Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        // Mono 16-bit is 2 bytes a sample, so 2 s at 44100 Hz needs 176400 bytes, which is 20
        // reads if each returns 8820.
        while (served - primed < seconds * record.getSampleRate() * 2) {
            long before = served;
            post.invoke(null, new WeakReference<>(record), 3 /* NATIVE_EVENT_NEW_POS */, 0, 0, null);
            // Runs the posted position callback on the main looper; the read it triggers increases
            // served.
            shadowOf(Looper.getMainLooper()).idle();
            // Turns the bytes just served into audio time, for example 8820 bytes at 44100 Hz is
            // 100 ms, and advances the clock by it so the dialog's timer follows the audio.
            long ms = (served - before) * 1000 / (2L * record.getSampleRate());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    /** Records 2 s and presses stop: the answer carries the file. */
    private File record(String format, int gainDb) throws Exception {
        Dialog dialog = open(format, gainDb);
        speak(2);
        // After 2 s of audio and the matching clock advance, the timer must read 00:02.
        assertEquals("00:02", ((TextView) dialog.findViewById(R.id.record_time)).getText().toString());
        // The record button now acts as stop.
        dialog.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tests that record more than once clear answers between calls so this count stays 1.
        assertEquals(1, answers.size());
        assertEquals(Activity.RESULT_OK, answers.get(0).what);
        // The answer's obj is an Intent whose data URI path is the recorded file.
        File file = new File(((Intent) answers.get(0).obj).getData().getPath());
        assertTrue(file.getName(), file.getName().endsWith("." + format));
        return file;
    }

    private static String probe(File file) throws Exception {
        // Needs ffprobe at /usr/bin on the host; output is one key=value line per entry, with
        // errors merged in.
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,sample_rate,channels,bit_rate:format=duration",
                "-of", "default=nw=1", file.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    private static double duration(String probe) {
        // The regex keeps only the digits after duration=; if none are there, the whole output is
        // parsed and Double.parseDouble throws.
        return Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    private static short[] wavSamples(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Assumes the plain 44-byte WAV header; integer division drops a trailing odd byte.
        short[] samples = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private short[] expectedTone(int count, double gain) {
        short[] expected = new short[count];
        for (int k = 0; k < count; k++) {
            // The same formula as the microphone, starting from the first counted sample, with the
            // gain applied and the result clamped to the 16-bit range.
            double v = tone(primed / 2 + k, 44100) * gain;
            expected[k] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        return expected;
    }

    @Test
    public void recordsTwoSecondsOfWavWhoseHeaderMatchesItsData() throws Exception {
        File wav = record("wav", 0);
        File music = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // The recording lands in the app's external Music directory.
        assertEquals(music, wav.getParentFile());
        String probe = probe(wav);
        // 705600 bit/s is 44100 samples × 16 bits × 1 channel.
        assertTrue(probe, probe.contains("codec_name=pcm_s16le\nsample_rate=44100\nchannels=1\nbit_rate=705600"));
        assertEquals(2.0, duration(probe), 0.001);
        RandomAccessFile raf = new RandomAccessFile(wav, "r");
        // Offset 40 holds the data chunk's size, stored little-endian, which readInt reads
        // big-endian, hence reverseBytes.
        raf.seek(40);
        assertEquals(wav.length() - 44, Integer.reverseBytes(raf.readInt()));
        raf.close();
        // exactly what the microphone gave after the discarded first read
        assertArrayEquals(expectedTone((int) (served - primed) / 2, 1), wavSamples(wav));
    }

    @Test
    public void recordsMp3ThroughTheLameStandIn() throws Exception {
        String probe = probe(record("mp3", 0));
        assertTrue(probe, probe.contains("codec_name=mp3"));
        assertTrue(probe, probe.contains("channels=1"));
        // plus LAME's delay and last-frame padding
        assertEquals(2.0, duration(probe), 0.1);
    }

    /** The host's codec does not compress: each container gets one frame per buffer read. */
    @Test
    public void mediaCodecFormatsWriteOneFramePerBufferRead() throws Exception {
        File m4a = record("m4a", 0);
        // The muxer writes bare samples, so the m4a is exactly one FRAME for each read.
        assertEquals(reads * FRAME, m4a.length());
        // Cleared so the next record call sees a single answer.
        answers.clear();
        File amr = record("amr", 0);
        // AMR is recorded at 8000 Hz whatever rate the dialog would otherwise use.
        assertEquals(8000, records.get(records.size() - 1).getSampleRate());
        byte[] bytes = Files.readAllBytes(amr.toPath());
        // AMR files open with the 6-byte magic "#!AMR\n", followed here by one frame per read.
        assertEquals("#!AMR\n", new String(bytes, 0, 6, "US-ASCII"));
        assertEquals(6 + reads * FRAME, bytes.length);
        answers.clear();
        bytes = Files.readAllBytes(record("aac", 0).toPath());
        int frames = 0;
        // Walks the ADTS frames by their length fields; the loop ends only if the lengths add up
        // exactly to the file size.
        for (int at = 0; at < bytes.length; frames++) {
            assertEquals(0xFF, bytes[at] & 0xFF);
            // Mask 0xF6 checks the rest of the sync word and a zero layer field, and ignores the
            // MPEG version and CRC bits.
            assertEquals(0xF0, bytes[at + 1] & 0xF6);
            assertEquals(0x50, bytes[at + 2] & 0xFF); // AAC LC, 44100 Hz
            assertEquals(0x40, bytes[at + 3] & 0xC0); // one channel
            // The 13-bit frame length spans three bytes: 519 is 0x207, giving 0 in byte 3's low
            // bits, 0x40 in byte 4 and 111 in byte 5's top bits.
            int length = ((bytes[at + 3] & 3) << 11) | ((bytes[at + 4] & 0xFF) << 3) | ((bytes[at + 5] & 0xFF) >> 5);
            // 519 bytes: a 7-byte header without CRC plus one FRAME.
            assertEquals(FRAME + 7, length);
            at += length;
        }
        assertEquals(reads, frames);
    }

    @Test
    public void cancelAnswersCanceledAndLeavesNoFile() throws Exception {
        Dialog dialog = open("wav", 0);
        speak(0.5);
        dialog.findViewById(R.id.record_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, answers.get(0).what);
        assertNull(answers.get(0).obj);
        // list() returns non-null only if the Music directory exists, so the directory is expected
        // to be there but empty.
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC).list().length);
    }

    @Test
    public void recordAsksForTheMicrophoneThroughThePermissionScreen() throws Exception {
        // Without the permission, pressing record starts the permission screen instead of
        // recording.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Dialog dialog = open("wav", 0);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionsRequestActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.intent.getStringArrayExtra("permissions"));
        // No AudioRecord has been read before the permission is granted.
        assertTrue(records.isEmpty());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivering RESULT_OK to the activity lets the dialog go on and start recording.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, records.size());
        // The button showing the stop label means recording is under way.
        assertEquals(activity.getString(R.string.record_stop),
                ((TextView) dialog.findViewById(R.id.record_button)).getText().toString());
        // Cancel ends the recording so no AudioRecord is left running after the test.
        dialog.findViewById(R.id.record_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wavHeaderCountsChannelsAndOnlyTheBytesWritten() throws Exception {
        File file = File.createTempFile("stereo", ".wav");
        // as AudioRecorder builds it: 16 bit, the channel mask (stereo = 12), 2 channels
        WavWriter writer = new WavWriter(22050, (short) 16, 12, (short) 2);
        writer.open(file.getPath());
        // Only the 40 bytes from offset 10 are written, and the header's data size must count just
        // those.
        writer.write(new byte[100], 10, 40);
        writer.close();
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(84, header.capacity());
        assertEquals(76, header.getInt(4));
        assertEquals(22050 * 2 * 2, header.getInt(28));
        assertEquals(4, header.getShort(32));
        assertEquals(40, header.getInt(40));
    }

    @Test
    public void gainScalesBothWaysAndClampsBothEnds() {
        byte[] pcm = new byte[8];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(new short[]{1000, -1000, 20000, -20000});
        // +20 dB is ×10: 1000 becomes 10000, and 20000 would be 200000, so it is clamped to 32767.
        new GainProcessor(20, 16).applyGain(pcm);
        short[] out = new short[4];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        assertArrayEquals(new short[]{10000, -10000, Short.MAX_VALUE, Short.MIN_VALUE}, out);
        // -20 dB is ×0.1 and truncates: 32767 becomes 3276 and -32768 becomes -3276, not -3277.
        new GainProcessor(-20, 16).applyGain(pcm);
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        assertArrayEquals(new short[]{1000, -1000, 3276, -3276}, out);
    }

    /** Prepares as the dialog does, in the given format. */
    private boolean prepare(AudioRecorder recorder, String format) throws Exception {
        // The path argument is not used by these tests; rate, mono 16-bit input and 64000 bit/s
        // are the values passed.
        return recorder.prepare("unused", format, MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 64000);
    }

    private static AudioRecord recordOf(AudioRecorder recorder) throws Exception {
        // Reads the recorder's private AudioRecord so its state and rate can be checked.
        Field field = AudioRecorder.class.getDeclaredField("audioRecord");
        field.setAccessible(true);
        return (AudioRecord) field.get(recorder);
    }

    @Test
    public void failedStartIsReportedAndTheMicrophoneReleased() throws Exception {
        AudioRecorder recorder = new AudioRecorder(activity);
        assertTrue(prepare(recorder, "wav"));
        AudioRecord record = recordOf(recorder);
        File missing = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "no/such.wav");
        // A file inside a directory that does not exist cannot be opened, so start reports false.
        assertFalse(recorder.start(missing.getPath()));
        recorder.stop();
        // After the failed start, stop has released the AudioRecord.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        // An unknown format is rejected, and the AudioRecord the recorder holds afterwards is not
        // initialized.
        assertThrows(IllegalArgumentException.class, () -> prepare(recorder, "ogg"));
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recordOf(recorder).getState());
    }

    @Test
    public void amrInCapitalsIsRecordedAt8000() throws Exception {
        AudioRecorder recorder = new AudioRecorder(activity);
        // The format is matched without regard to case, and AMR overrides the requested 44100 Hz.
        assertTrue(prepare(recorder, "AMR"));
        assertEquals(8000, recordOf(recorder).getSampleRate());
        recorder.stop();
    }

    @Test
    public void emptyWritesLeaveTheCodecItsInputBuffers() throws Exception {
        File m4a = File.createTempFile("empty", ".m4a");
        File amr = File.createTempFile("empty", ".amr");
        Mp4AacWriter aac = new Mp4AacWriter(44100, 64000, 1, AudioFormat.CHANNEL_IN_MONO, 4096);
        AmrWriter nb = new AmrWriter(8000, 12200, 1, AudioFormat.CHANNEL_IN_MONO, 4096);
        aac.open(m4a.getPath());
        nb.open(amr.getPath());
        // more empty writes than the codec has input buffers (10), then one frame
        for (int i = 0; i < 12; i++) {
            aac.write(new byte[FRAME], 0, 0);
            nb.write(new byte[FRAME], 0, 0);
        }
        aac.write(new byte[FRAME], 0, FRAME);
        nb.write(new byte[FRAME], 0, FRAME);
        aac.close();
        nb.close();
        assertEquals(FRAME, m4a.length());
        // The pass-through codec gives exactly one FRAME, plus the 6-byte magic for AMR.
        assertEquals(6 + FRAME, amr.length());
    }

    @Test
    public void mp3WriterEncodesAStereoSliceAndReportsAFullDisk() throws Exception {
        // two seconds of interleaved stereo, the tone on the left, of which the second is written
        byte[] pcm = new byte[2 * 44100 * 4];
        for (int i = 0; i < 2 * 44100; i++) {
            short s = tone(i, 44100);
            pcm[4 * i] = (byte) s;
            pcm[4 * i + 1] = (byte) (s >> 8);
        }
        File file = File.createTempFile("stereo", ".mp3");
        Mp3Writer writer = new Mp3Writer(2, 44100, 4096, false);
        writer.open(file.getPath());
        // Writes from byte 176400 for 176400 bytes, which is the second second only, so about 1 s
        // of audio is expected.
        writer.write(pcm, 44100 * 4, 44100 * 4);
        writer.close();
        String probe = probe(file);
        assertTrue(probe, probe.contains("channels=2"));
        assertEquals(1.0, duration(probe), 0.1);
        Mp3Writer full = new Mp3Writer(2, 44100, 4096, false);
        // On Linux, writes to /dev/full fail because the device reports that no space is left.
        full.open("/dev/full");
        // A write that cannot be flushed must surface as an IOException.
        assertThrows(IOException.class, () -> full.write(pcm, 0, pcm.length));
    }
}
