/*
 * Records from the microphone into a timestamped file and reports the result to whoever opened the
 * dialog. newInstance stores the caller's Message and shows the dialog. The record button then
 * either asks for the microphone permission or starts an AudioRecorder, and a second press stops
 * it through finish(true). Every way out ends in finish, which stops the recorder, keeps or
 * deletes the file, sends the Message at most once and then clears it. While recording, a
 * main-thread ticker redraws the elapsed time, and the format and gain controls are locked.
 */
package com.galvolix.mp3cutter.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.audio.AudioRecorder;

/**
 * In-app recorder that the audio list opens when no system recorder resolves: record, stop, the
 * elapsed time, and the recorder's own choices (its formats and its gain). Stop hands the file
 * back through the caller's Message: what = RESULT_OK and obj = an Intent whose data is the file's
 * Uri. Cancel deletes the file and sends what = RESULT_CANCELED.
 */
public class AudioRecordDialog extends AppCompatDialogFragment {

    private static final String TAG = "AudioRecordDialog";
    /**
     * Request code passed to the permission screen and matched in onActivityResult, so recording
     * starts once access is granted.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;
    // The gain bar runs 0..40 for -20..+20 dB.
    private static final int GAIN_OFFSET = 20;

    /**
     * The caller's reply. It is set to null after it is sent, so any later call to finish sends
     * nothing.
     */
    private Message message;
    /**
     * Non-null exactly while recording; the record button, showState and finish all branch on it.
     */
    private AudioRecorder recorder;
    private File file;
    /**
     * elapsedRealtime at the start of recording, used as the ticker's base so wall-clock changes
     * don't affect the shown time.
     */
    private long startTime;

    private TextView timeView;
    private Spinner formatSpinner;
    private SeekBar gainBar;
    private TextView gainView;
    private Button recordButton;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Example: 125000 ms elapsed gives 125 s, shown as 02:05; minutes are not wrapped, so
            // 3725 s shows 62:05.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Reposts itself every half second until finish removes it, so the shown second lags
            // by less than 500 ms.
            handler.postDelayed(this, 500);
        }
    };

    public static AudioRecordDialog newInstance(FragmentManager fm, Message message) {
        AudioRecordDialog dialog = new AudioRecordDialog();
        dialog.message = message;
        // Kept across rotation, so the recorder and the caller's Message stay with it.
        dialog.setRetainInstance(true);
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_audio_record, container, false);
        timeView = view.findViewById(R.id.record_time);
        formatSpinner = view.findViewById(R.id.record_format);
        gainBar = view.findViewById(R.id.record_gain);
        gainView = view.findViewById(R.id.record_gain_value);
        recordButton = view.findViewById(R.id.record_button);
        gainBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showGain();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and stops: no recorder means idle, and otherwise the
                // press keeps the recording.
                if (recorder == null) {
                    askAndRecord();
                } else {
                    finish(true);
                }
            }
        });
        view.findViewById(R.id.record_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onDismiss, which calls finish(false), deleting the file and
                // reporting RESULT_CANCELED.
                dismiss();
            }
        });
        showGain();
        showState();
        return view;
    }

    private void showGain() {
        gainView.setText(getString(R.string.record_gain_value, gainBar.getProgress() - GAIN_OFFSET));
    }

    private void showState() {
        boolean recording = recorder != null;
        recordButton.setText(recording ? R.string.record_stop : R.string.record_start);
        // The format and gain are read only when recording starts, so they are locked while it
        // runs.
        formatSpinner.setEnabled(!recording);
        gainBar.setEnabled(!recording);
    }

    private void askAndRecord() {
        if (PermissionsRequestActivity.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
            startRecording();
        } else {
            // Without the permission, recording starts later in onActivityResult, and only if the
            // permission screen returns RESULT_OK; any other result leaves the dialog idle.
            PermissionsRequestActivity.startForResultFromFragment(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    new String[]{getString(R.string.record_permission_rationale),
                            getString(R.string.record_permission_settings)},
                    REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_AUDIO && resultCode == Activity.RESULT_OK) {
            startRecording();
        }
    }

    private void startRecording() {
        // The spinner's text is used both as the recorder's format and as the file extension.
        String format = formatSpinner.getSelectedItem().toString();
        File dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Falls back to internal storage when external files are unavailable. The name has
        // one-second precision, so it changes every second.
        file = new File(dir != null ? dir : requireContext().getFilesDir(), "Recording_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + format);
        AudioRecorder audioRecorder = new AudioRecorder(requireContext());
        boolean prepared;
        try {
            // AudioRecorder takes the channel mask before the sample encoding.
            prepared = audioRecorder.prepare(file.getPath(), format, MediaRecorder.AudioSource.MIC,
                    44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 64000);
        } catch (Exception e) {
            // A thrown error is handled like a refused prepare: the file is cleared, a toast is
            // shown, and recorder stays null so the button still reads start.
            prepared = false;
        }
        if (!prepared) {
            file = null;
            Toast.makeText(requireContext(), R.string.record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Gain is set before start so the whole recording uses it; for example, the bar at 25
        // gives +5 dB.
        audioRecorder.setGain(gainBar.getProgress() - GAIN_OFFSET);
        audioRecorder.start(file.getPath());
        // Assigned only after start, so a failed prepare never leaves the dialog in the recording
        // state.
        recorder = audioRecorder;
        startTime = SystemClock.elapsedRealtime();
        handler.post(ticker);
        showState();
    }

    /**
     * Stops the recorder and answers the caller once: the file when keep is set and something was
     * written, otherwise RESULT_CANCELED with the file deleted.
     */
    private void finish(boolean keep) {
        // Stops the clock first so no tick runs after the recorder is gone.
        handler.removeCallbacks(ticker);
        if (recorder != null) {
            // Returns once the writer is closed, so the file is complete.
            recorder.stop();
            recorder = null;
        }
        // An empty file counts as not saved, so a stop right after start still reports
        // RESULT_CANCELED and removes the file.
        boolean saved = keep && file != null && file.length() > 0;
        if (!saved && file != null) {
            file.delete();
        }
        if (message != null) {
            message.what = saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            message.obj = saved ? new Intent().setData(Uri.fromFile(file)) : null;
            message.sendToTarget();
            // Cleared so that the dismiss below, which re-enters finish through onDismiss, cannot
            // answer a second time.
            message = null;
        }
        file = null;
        // Only the stop path dismisses here, because finish(false) is itself reached from
        // onDismiss.
        if (keep) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also called when the view goes away; a rotation keeps the recording (retained).
        if (!requireActivity().isChangingConfigurations()) {
            finish(false);
        }
    }
}
