/*
 * Lets the user preview and export an audio file at a different volume. The source comes from the
 * intent's data string, is scanned into an AudioLoader and is played through a MediaPlayer. The
 * circular dial and the three mode buttons set gainFactor, and any gain other than 1 queues an
 * ffmpeg preview that renders up to 30 seconds of the source at that gain into a private temp WAV,
 * which then replaces the source in the player. A nanoTime token in taskToken lets only the newest
 * preview touch the UI, and ffmpegProcess lets a newer request or teardown kill the running
 * ffmpeg. Exporting builds a full-length MP3 command with the same gain, hands it to
 * MultiConvertActivity and closes this screen.
 */
package com.galvolix.mp3cutter.activity;

import audio.AudioLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.export.ExportFileDialog;
import app.export.ExportRecord;
import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.ffmpeg.ShellListener;
import app.media.AdUnitIds;
import app.media.DebouncedClickListener;
import app.media2.MediaScanHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.widget.CircleBar;
import com.galvolix.mp3cutter.widget.TypefaceTextView;

import circlebar.CircleBarRotatingListener;
import app.util.DisplayUtils;
import logging.Logger;

import java.io.File;
import java.util.Locale;

public class Amplifier extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    @BindView(R.id.circle_bar)
    CircleBar mCircleBar;
    @BindView(R.id.tv_value)
    TypefaceTextView mTxtGainValue;
    @BindView(R.id.bt_silent)
    Button mSilent;
    @BindView(R.id.bt_normal)
    Button mNormal;
    @BindView(R.id.bt_max)
    Button mMax;
    @BindView(R.id.tv_mode)
    TextView mMode;

    @BindView(R.id.btn_amplify)
    LinearLayout mAmplify;
    @BindView(R.id.progress_bar)
    ProgressBar mProgress;
    @BindView(R.id.iv_play)
    ImageView mPlay;

    /**
     * Player for whichever file sourcePath names. It is null before a source loads, after
     * releasePlayer, or when MediaPlayer.create fails, and every use below checks for that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True between onStop and onStart. While it is set, startPlayback does nothing, so a preview
     * that finishes in the background stays silent.
     */
    private boolean stopped;

    /**
     * The file the player loads: the scanned source's path, or tempPath after a successful
     * preview.
     */
    private String sourcePath;
    private final double maxGainValue = 790.0;
    /**
     * Private temp WAV that previews write to. It is created in onCreate before any preview can be
     * queued and is deleted in onDestroy.
     */
    private String tempPath;
    private int pendingState = 0;
    private float lastGainFactor = -1;
    /**
     * Linear volume multiplier for ffmpeg's volume filter, from 0.1 (10%) to 8.0 (800%). The UI
     * shows it multiplied by 100.
     */
    private float gainFactor;
    // Set on the preview's background thread and killed from the UI thread; guarded by this.
    private Process ffmpegProcess;

    /**
     * Scanned source. It stays null until the scan reports a file with audio, so export and
     * preview return early while it is null.
     */
    private AudioLoader audioFile;

    /**
     * Kept here so onDestroy can dismiss an error dialog that is still showing.
     */
    AlertDialog alertDialog;

    // Helper to build ffmpeg command for final conversion
    private CommandList buildConvertCommand(ExportRecord record) {
        // Always reads the original source, not the temp preview, so the export covers the whole
        // file at the current gain. Output is MP3 at 44.1 kHz stereo with the source bitrate
        // floored at 128k, using one ffmpeg thread per available processor.
        CommandList.CommandBuilder command = new CommandList.CommandBuilder();
        command.addFlag("-y");
        int processors = Runtime.getRuntime().availableProcessors();
        command.addOption("-threads", "" + processors);
        command.addOption("-i", audioFile.getPath());
        command.addFlag("-vn");
        command.addOption("-acodec", "libmp3lame");
        command.addOption("-ar", "44100");
        command.addOption("-b:a", parseBitrate() + "k");
        command.addOption("-ac", "2");
        // At a gain of exactly 1 the volume filter is left out, so the file is only re-encoded.
        if (gainFactor != 1)
            command.addOption("-filter:a", "volume=" + gainFactor);
        command.addOption("-metadata", "title=" + record.title);
        command.addOption("-metadata", "artist=" + record.artist);
        // The record's comment goes into the album tag.
        command.addOption("-metadata", "album=" + record.comment);
        command.addOption("-strict", "experimental");
        command.addArg(record.filePath);
        return command.build();
    }

    // Helper to load source file via callback
    private void loadSourceFile(String path) {
        // Only the first ClipInfo is used. A file without an audio stream shows an error that
        // finishes the activity when the dialog closes.
        MediaScanHelper.scanWithDialog(this, new MediaScanHelper.ScanCallback() {
            @Override
            public void onSuccess(ClipInfo... clipInfos) {
                ClipInfo info = clipInfos[0];
                if (!info.hasAudio()) {
                    showErrorDialog(getString(R.string.read_file_failed), true);
                    return;
                }

                // onSourceLoaded only prepares the player; playback waits for the user or for a
                // preview.
                audioFile = AudioLoader.from(Amplifier.this, info);
                onSourceLoaded();
            }
            @Override
            public void onFailure() {
                showErrorDialog(getString(R.string.read_file_failed), true);
            }
        }, path);
    }

    // Helper to create temp wav path
    private String createTempWavPath() {
        // getDir gives an app-private directory, and any leftover WAV from an earlier run is
        // removed before the path is handed out.
        File file = new File(getDir("amptmp", Context.MODE_PRIVATE), "amptmp.wav");
        DisplayUtils.deleteFile(file.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        return file.getAbsolutePath();
    }

    // Helper to parse bitrate from audioFile
    private int parseBitrate() {
        String bitrateStr = audioFile.getBitrate();
        try {
            // Takes the first space-separated token. For example, "320 kb/s" gives 320 and "96
            // kb/s" is raised to 128; a token that isn't a number also yields 128.
            int bitrate = Integer.parseInt(bitrateStr.trim().split(" ")[0].trim());
            return bitrate > 128 ? bitrate : 128;
        } catch(NumberFormatException exception) {
            return 128;
        }
    }

    private void loadFromIntent() {
        Intent intent = getIntent();
        // Without data nothing is loaded, so audioFile stays null and the screen shows only its
        // defaults.
        if (!TextUtils.isEmpty(intent.getDataString()))
            loadSourceFile(intent.getDataString());
    }

    // Helper to switch playback to the loaded source file
    private void onSourceLoaded() {
        sourcePath = audioFile.getPath();
        prepareMediaPlayer();
    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The icon is reset even when there is no player, so the button always shows play after a
        // pause request.
        mPlay.setImageResource(R.drawable.ic_play);
    }

    private void togglePlayback() {
        if (mediaPlayer == null) {
            mPlay.setImageResource(R.drawable.ic_play);
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mPlay.setImageResource(R.drawable.ic_play);
        } else {
            mediaPlayer.start();
            mPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    private void releasePlayer() {
        // Pausing first also resets the play icon before the player is released.
        pausePlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * View ID of the active mode button, or -1 when the gain matches no preset. onClick uses it to
     * ignore taps on the mode that is already chosen.
     */
    private int selectedModeId = -1;

    private void resetGainButtons() {
        selectedModeId = -1;
        mSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        mSilent.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
        mNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        mNormal.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
        mMax.setBackgroundResource(R.drawable.ic_btn_normal);
        mMax.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
    }

    /**
     * Only sets state and visuals. Its callers, onClick and onRotationStopped, start the preview
     * afterwards.
     */
    private void selectMaxGain() {
        selectedModeId = R.id.bt_max;
        mMode.setText(R.string.max);
        // Max is 800%: the dial goes to its end (1 × 7.9 + 0.1 = 8.0) and gainFactor becomes 8.
        String percentage = String.format(Locale.ENGLISH, "%.1f%%", 800.0);
        gainFactor = 8f;
        mTxtGainValue.setText(percentage);
        mCircleBar.setProgressValue(1);
        mSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        mSilent.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
        mNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        mNormal.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
        mMax.setBackgroundResource(R.drawable.ic_btn_active);
        mMax.setTextColor(Color.WHITE);
    }

    private void initGainDefaults() {
        mProgress.setVisibility(View.INVISIBLE);
        mPlay.setVisibility(View.VISIBLE);
        mPlay.setImageResource(R.drawable.ic_play);
        mCircleBar.setProgressValue(0.12658228f);
        gainFactor = 1f;
        updateGainText((float) (gainFactor * 100.0));
        // With gain 100 this goes through selectNormalGain, which skips the player while audioFile
        // is still null.
        selectGainMode((float) (gainFactor * 100.0));
    }

    private void selectGainMode(float gain) {
        // Uses exact float comparison, so only dial positions that land precisely on 10, 100 or
        // 800 highlight a preset. For example, 250% clears all three buttons.
        if (gain == 10.0) {
            selectSilentGain();
        } else if (gain == 100) {
            selectNormalGain();
        } else if (gain == 800.0) {
            selectMaxGain();
        } else {
            resetGainButtons();
        }
    }

    private void selectNormalGain() {
        selectedModeId = R.id.bt_normal;
        // Zeroing the token and killing ffmpeg cancels any queued or running preview. The player
        // then switches back to the untouched source and starts.
        taskToken = 0L;
        cancelPreviewProcess();
        mProgress.setVisibility(View.INVISIBLE);
        // Before the scan succeeds there is nothing to play.
        if (audioFile != null) {
            sourcePath = audioFile.getPath();
            prepareMediaPlayer();
            startPlayback();
        }
        mMode.setText(R.string.normal);
        String percentage = String.format(Locale.ENGLISH, "%.1f%%", 100f);
        mTxtGainValue.setText(percentage);
        mCircleBar.setProgressValue(0.12658228f);
        gainFactor = 1f;
        mSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        mSilent.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
        mNormal.setBackgroundResource(R.drawable.ic_btn_active);
        mNormal.setTextColor(Color.WHITE);
        mMax.setBackgroundResource(R.drawable.ic_btn_normal);
        mMax.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
    }

    private void selectSilentGain() {
        selectedModeId = R.id.bt_silent;
        mMode.setText(R.string.silent);
        String percentage = String.format(Locale.ENGLISH, "%.1f%%", 10f);
        mTxtGainValue.setText(percentage);
        // Silent is 10%: the dial is at 0, which maps to 0 × 7.9 + 0.1 = 0.1.
        mCircleBar.setProgressValue(0);
        gainFactor = 0.1f;
        mSilent.setBackgroundResource(R.drawable.ic_btn_active);
        mSilent.setTextColor(Color.WHITE);
        mNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        mNormal.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
        mMax.setBackgroundResource(R.drawable.ic_btn_normal);
        mMax.setTextColor(ContextCompat.getColor(this, R.color.gain_modes_text_color));
    }

    private void updateGainText(float gain) {
        // Shows one decimal place, e.g. a gain of 1.5 becomes "150.0%". Locale.ENGLISH keeps a dot
        // as the decimal separator.
        String percentage = String.format(Locale.ENGLISH, "%.1f%%", gain);
        mTxtGainValue.setText(percentage);
    }

    private void setupCircleBar() {
        // Set CircleBar drawable resources
        mCircleBar.setProgressRingNormalResId(R.drawable.ic_volume_ring_normal);
        mCircleBar.setProgressRingActiveResId(R.drawable.ic_volume_ring_active);
        mCircleBar.setProgressBackgroundResId(R.drawable.ic_volume_bg);
        mCircleBar.setSelectedNormalIndResId(R.drawable.ic_volume_selected);
        mCircleBar.setSelectedPressedIndResId(R.drawable.ic_volume_selected);
        // The dial's arc starts at 130 degrees and sweeps through 290.
        mCircleBar.setStartAngle(130);
        mCircleBar.setMaxSweepAngle(290);
        mCircleBar.setOnCircleBarRotatingListener(new CircleBarRotatingListener() {
            @Override
            public void onRotating(float value) {
                // Maps the dial position linearly: 0 → 0.1, 0.5 → 4.05 (405%), 1 → 8.0. While the
                // user drags, only the text changes.
                gainFactor = value * 7.9f + 0.1f;
                updateGainText((float) (gainFactor * 100.0));
                Logger.log("Value", value + "," + gainFactor);
            }

            @Override
            public void onRotationStopped(float value) {
                gainFactor = value * 7.9f + 0.1f;
                updateGainText((float) (gainFactor * 100.0));
                selectGainMode((float) (gainFactor * 100.0));
                // A gain of 1 needs no preview, because selectGainMode has already put the player
                // back on the source. Any pending preview is invalidated and killed instead.
                if (gainFactor!=1f) {
                    startPreviewConversion();
                } else {
                    taskToken = 0;
                    cancelPreviewProcess();
                }
                lastGainFactor = gainFactor;
            }

            @Override
            public void onRotationStarted(float value) {
                mProgress.setVisibility(View.INVISIBLE);
                Logger.log("OnstartTouch:", "true");
            }
        });
    }

    // Helper to show error dialog
    private void showErrorDialog(String message, boolean finish) {
        // Goes through runOnUiThread so the dialog is always built on the UI thread, whichever
        // thread calls this.
        runOnUiThread(new ErrorDialogRunnable(this, message, finish));
    }

    // Helper to save output file
    private void saveOutputFile() {
        // Nothing to export until the source has been scanned.
        if (audioFile == null)
            return;
        // Suffix with the current time in milliseconds, appended to the base name below.
        String addedValue = "-"+System.currentTimeMillis();
        String name = audioFile.getName();
        int pos = name.lastIndexOf(addedValue);
        if(pos >= 0) {
            name = name.substring(0, pos);
        }
        // The base name is cut to 15 characters and falls back to "AUD" when empty. For example,
        // "MyFavouriteSongRemix" becomes "MyFavouriteSong" followed by the time suffix.
        if (name.length() > 15)
            name = name.substring(0, 15);
        if (name.isEmpty())
            name = "AUD";
        name += addedValue;
        ExportFileDialog.showExportDialogWithMetaInfo(getFragmentManager(), "Mp3Cutter/Audio Amplifier", "amplifier",
                name, "mp3", 0, new ExportFileDialog.OnExportListener() {
                    @Override
                    public void onExport(ExportRecord record) {
                        // The chosen record's path, title, artist and comment feed the ffmpeg
                        // command.
                        launchConvertActivity(record, "Mp3Cutter/Audio Amplifier");
                    }
                });
    }

    // Helper to launch convert activity
    private void launchConvertActivity(ExportRecord record, String folder) {
        // The preview is stopped first so it doesn't keep running after this screen finishes.
        taskToken = 0L;
        cancelPreviewProcess();
        CommandList command = buildConvertCommand(record);
        String output = record.filePath;
        long duration = audioFile.getDurationMs();
        MultiConvertActivity.ProcessBuilder builder = MultiConvertActivity.ProcessBuilder.create();
        // The source duration in milliseconds is passed as an int.
        builder.add(command, output, (int) duration, folder);
        startActivity(MultiConvertActivity.createIntentWithBuilder(this, MainActivity.class, R.drawable.notification_mp3_cutter, AdUnitIds.getNativeAltAdUnitId(), AdUnitIds.getInterstitialAltAdUnitId(), AdUnitIds.getBannerAdUnitId(), builder));
        // This screen closes once the conversion screen has been started.
        finish();
    }

    /**
     * Identifies the newest preview request: it is set to nanoTime when a preview is queued and to
     * 0 to invalidate them all. It is volatile because background tasks read it while the UI
     * thread changes it.
     */
    private volatile long taskToken = 0L;
    private void startPreviewConversion() {
        // Nothing to preview until the source has been scanned.
        if (audioFile == null)
            return;
        // The new token is stamped before the old process is killed, so every later check in the
        // old task fails.
        taskToken = System.nanoTime();
        cancelPreviewProcess();
        // The serial executor runs previews one after another, so killing the current ffmpeg lets
        // the next queued task start. Each task keeps the gain and paths it was created with.
        new PreviewTask(taskToken, gainFactor, audioFile.getPath(), tempPath).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{null});
    }

    /**
     * Synchronized on the activity, the same lock ProcessCapture.onStart takes. Because callers
     * change taskToken before calling this, a process that starts at about the same moment is
     * killed either here or in onStart.
     */
    private synchronized void cancelPreviewProcess() {
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
            ffmpegProcess = null;
        }
    }

    /**
     * One preview run. At every step it compares its token with taskToken, and a mismatch, a
     * cancellation or a finishing activity makes it stop without touching the UI.
     */
    private class PreviewTask extends android.os.AsyncTask<Void, Void, Integer> {
        private long startToken;
        private float gain;
        private String inputPath;
        private String outputPath;

        PreviewTask(long startToken, float gain, String inputPath, String outputPath) {
            this.startToken = startToken;
            this.gain = gain;
            this.inputPath = inputPath;
            this.outputPath = outputPath;
        }

        protected void onPreExecute() {
            Logger.log("AmpTask:onPre", taskToken +", "+startToken);
            // Only the current request swaps the play button for the spinner.
            if (taskToken != startToken || isCancelled() || isFinishing())
                return;
            pausePlayback();
            mPlay.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }
        @Override
        protected Integer doInBackground(Void... params) {
            Logger.log("AmpTask:doInBackground", taskToken +", "+startToken);
            if (taskToken != startToken || isCancelled() || isFinishing()) return 1;
            // The 200 ms pause debounces rapid changes: if a newer request arrives meanwhile, this
            // task quits before starting ffmpeg.
            try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
            if (taskToken != startToken || isCancelled() || isFinishing()) return 1;
            try {
                CommandList.CommandBuilder command = new CommandList.CommandBuilder();
                // -y lets each run overwrite the same temp WAV.
                command.addFlag("-y");
                // Placed before -i, -t limits the input that is read to 30 seconds, which keeps
                // the preview short.
                command.addOption("-t", "30");
                command.addOption("-i", inputPath);
                command.addFlag("-vn");
                command.addOption("-filter:a", "volume=" + gain);
                command.addArg(outputPath);
                if (taskToken != startToken || isCancelled() || isFinishing()) return 1;
                // The listener stores the started process in ffmpegProcess so cancelPreviewProcess
                // can destroy it, and kills it at once if this task was superseded meanwhile.
                int result = MediaScanHelper.runCommand(Amplifier.this, command.build(), new ProcessCapture(startToken));
                // A superseded run reports 1, and onPostExecute ignores it anyway because the
                // token no longer matches.
                if (taskToken != startToken || isCancelled() || isFinishing()) return 1;
                return result;
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Any exception counts as a failure and gives 1.
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            Logger.log("AmpTask:onPostExecute", taskToken +", "+startToken);
            if (taskToken != startToken || isCancelled() || isFinishing()) return;
            mProgress.setVisibility(View.INVISIBLE);
            mPlay.setVisibility(View.VISIBLE);
            // Non-zero means ffmpeg failed; playback stays on the current file and the error shows.
            if (result != 0) {
                showErrorDialog(getString(R.string.read_file_failed), false);
                return;
            }
            // On success the player switches to the amplified temp WAV and starts.
            sourcePath = tempPath;
            prepareMediaPlayer();
            startPlayback();
        }
    }

    /**
     * Stores the started ffmpeg process so cancelPreviewProcess can destroy it.
     */
    private class ProcessCapture extends ShellListener {
        private final long startToken;

        ProcessCapture(long startToken) {
            this.startToken = startToken;
        }

        @Override
        public void onStart(Process process) {
            synchronized (Amplifier.this) {
                ffmpegProcess = process;
                // If a newer request or teardown changed the token before the process started, the
                // process is killed at once.
                if (taskToken != startToken)
                    cancelPreviewProcess();
            }
        }
    };

    public void startPlayback() {
        if (stopped)
            return;
        if (mediaPlayer != null) {
            // Besides starting playback, this puts the play button back in place of the spinner
            // and shows the pause icon.
            mediaPlayer.start();
            mPlay.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            mPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 100 closes this screen; other codes go to the default
        // handling.
        if (requestCode == 100)
            finish();
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.bt_silent:
                // Tapping the mode that is already active does nothing, so no repeat preview is
                // queued.
                if (selectedModeId == R.id.bt_silent)
                    return;
                mProgress.setVisibility(View.INVISIBLE);
                selectSilentGain();
                startPreviewConversion();
                break;
            case R.id.bt_normal:
                if (selectedModeId == R.id.bt_normal)
                    return;
                // Normal needs no preview, because selectNormalGain itself cancels previews and
                // returns to the source.
                selectNormalGain();
                break;
            case R.id.bt_max:
                if (selectedModeId == R.id.bt_max)
                    return;
                mProgress.setVisibility(View.INVISIBLE);
                selectMaxGain();
                startPreviewConversion();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback reached the end, so the icon shows play again.
        mPlay.setImageResource(R.drawable.ic_play);
        Logger.log("OnCompletin::", "true");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amplifier);
        // Binds the view fields; every view use below depends on this.
        ButterKnife.bind(this);

        setupCircleBar();

        mSilent.setOnClickListener(this);
        mNormal.setOnClickListener(this);
        mMax.setOnClickListener(this);
        mAmplify.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pausePlayback();
                saveOutputFile();
            }
        });
        mPlay.setOnClickListener(this);

        // Created before any preview can be queued.
        tempPath = createTempWavPath();

        Drawable progressDrawable = mProgress.getIndeterminateDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
        }

        // Runs while audioFile is still null, so it only sets up the UI.
        initGainDefaults();

        // audioFile is set only when the scan calls back with a file that has audio.
        loadFromIntent();
    }

    /**
     * Replaces any existing player with one for sourcePath. MediaPlayer.create returns null on
     * failure, which leaves mediaPlayer null so later calls do nothing. This only prepares the
     * player; callers start playback.
     */
    void prepareMediaPlayer() {
        releasePlayer();
        mediaPlayer = MediaPlayer.create(this, android.net.Uri.parse(sourcePath));
        if (mediaPlayer != null)
            mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null)
            alertDialog.dismiss();
        releasePlayer();
        // The token is invalidated before ffmpeg is killed, so a queued or running preview can't
        // swap files or start playback after teardown. The temp WAV is then removed.
        taskToken=0L;
        cancelPreviewProcess();
        DisplayUtils.deleteFile(tempPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag allows startPlayback again once the activity is visible.
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Blocks startPlayback while the activity isn't visible, and any current playback is
        // paused.
        stopped = true;
        pausePlayback();
    }

}
