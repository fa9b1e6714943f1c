/*
 * Converts an input audio file to a WAV file by running an ffmpeg command on a worker thread,
 * while a non-cancelable dialog shows progress parsed from ffmpeg's output. newInstance replaces
 * any earlier dialog under the same tag and commits this one. onActivityCreated checks the input
 * and starts the worker. The shell listener feeds each output line to the progress parser and, on
 * exit, posts the finish handling to the main thread. The cancelled and exited flags, guarded by
 * the fragment's own lock, decide whether a cancel tap or the process exit wins. Dismissing sends
 * the caller's Message.
 */
package app.audioconvert;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.Ids;
import core.Layouts;
import core.Strings;
import core.Styles;
import app.ffmpeg.CommandList;
import app.ffmpeg.ShellListener;
import app.media2.MediaScanHelper;
import app.util.DisplayUtils;
import logging.Logger;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioConvertFragment extends DialogFragment {

    /**
     * Option values for ffmpeg: 44100 Hz sample rate, 128k audio bit rate and two channels;
     * "-strict experimental" lets ffmpeg use experimental encoders.
     */
    private static final String DEFAULT_SAMPLE_RATE = "44100";
    private static final String DEFAULT_BIT_RATE = "128k";
    private static final String DEFAULT_CHANNELS = "2";
    private static final String DEFAULT_STRICT = "experimental";
    private static final String TEMP_DIR_NAME = "cuttertmp";
    /**
     * newInstance adds the dialog under this tag, and removeExistingFragment uses it to find an
     * earlier dialog to replace.
     */
    private static final String FRAGMENT_TAG = "AudioConverter";

    // UI
    private Button cancelButton;
    private Button doneButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView percentText;
    private TextView resultText;
    private LinearLayout progressContainer;

    // Main thread handler for UI updates
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // State
    private String inputPath;
    /**
     * Sent to its target on dismiss; only a successful run sets what to 120 and obj to the output
     * path first.
     */
    private Message resultMessage;
    private Thread conversionThread;
    /**
     * Recorded by onStart so stopConversion can destroy the running process.
     */
    private Process ffmpegProcess;
    /**
     * cancelled and exited are read and written under the fragment's lock, so a cancel tap after
     * exit is ignored and an exit after a cancel is dropped.
     */
    private boolean cancelled;
    private boolean exited;
    /**
     * Input length in milliseconds, taken from the first parsable "duration:" line; while it is
     * -1, progress lines are skipped.
     */
    private long durationMillis = -1;
    private String outputPath;
	
    /**
     * Shell output listener
     */
    private ShellListener shellListener = new ShellListener() {
        @Override
        public void onOutput(String result) {
            Logger.log("Shell::", result);
            // The parser is synchronized and posts its UI update, because this runs on whichever
            // thread delivers shell output.
            parseProgressLine(result);
        }

        @Override
        public void onStart(final Process process) {
            ffmpegProcess = process;
        }

        @Override
        public void onExit(final int resultCode) {
            // A cancelled run already dismissed the dialog, so its exit must not touch the views
            // again. Checked and set under the same lock as the cancel tap, so only one of them
            // proceeds.
            synchronized (AudioConvertFragment.this) {
                if (cancelled) {
                    return;
                }
                exited = true;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any non-zero exit code counts as failure; 0 delivers the result and closes
                    // the dialog.
                    onConversionFinished(resultCode != 0);
                }
            });
        }
    };

    /**
     * Conversion task runnable
     */
    Runnable conversionTask = new Runnable() {
        @Override
        public void run() {
            // Cleared at the start of each run, so the cancel button acts until this run's process
            // exits.
            exited = false;
            // Builds "-y -i <input> -vn -ar 44100 -b:a 128k -ac 2 -strict experimental <output>":
            // overwrite the output, drop any video stream, then resample; the output path comes
            // last.
            final CommandList.CommandBuilder cmd = new CommandList.CommandBuilder();
            cmd.addFlag("-y");
            cmd.addOption("-i", inputPath);
            cmd.addFlag("-vn");
            cmd.addOption("-ar", DEFAULT_SAMPLE_RATE);
            cmd.addOption("-b:a", DEFAULT_BIT_RATE);
            cmd.addOption("-ac", DEFAULT_CHANNELS);
            cmd.addOption("-strict", DEFAULT_STRICT);
            cmd.addArg(outputPath);
            // requireContext throws IllegalStateException if the fragment has been detached by the
            // time the worker reaches this line.
            MediaScanHelper.runCommand(requireContext(), cmd.build(), shellListener);
        }
    };

    // --- Static factory ---

    public static AudioConvertFragment newInstance(FragmentManager fm, String inputFile, Message msg) {
        if (fm == null) {
            throw new IllegalArgumentException("fragmentManager should not be null");
        }
        AudioConvertFragment convertFragment = new AudioConvertFragment();
        convertFragment.setInputPath(inputFile);
        convertFragment.setResultMessage(msg);
        // Any earlier dialog under the same tag is stopped and removed before this one is added.
        removeExistingFragment(fm);
        convertFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(convertFragment, FRAGMENT_TAG).addToBackStack(null);
        fragmentTransaction.commit();
        return convertFragment;
    }

    private static void removeExistingFragment(FragmentManager fm) {
        Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
        if (existing != null) {
            try {
                // Its run is stopped as its cancel button would, so the worker and ffmpeg process
                // do not outlive the dialog.
                AudioConvertFragment previous = (AudioConvertFragment) existing;
                synchronized (previous) {
                    // Setting this under the earlier dialog's lock makes its later onExit return
                    // without touching its views.
                    previous.cancelled = true;
                }
                previous.stopConversion();
                ((DialogFragment) existing).dismiss();
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved; any failure, including a failed cast, is swallowed below.
                fm.beginTransaction().remove(existing).commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    private static File getTempDir(Context context) {
        // getDir creates the app-private directory if it is missing, so callers always get a
        // directory.
        return context.getApplicationContext().getDir(TEMP_DIR_NAME, Context.MODE_PRIVATE);
    }

    public static void clearTempDir(Context context) {
        // Deletes the temp directory with every converted output in it; nothing in this class
        // calls this.
        DisplayUtils.deleteRecursively(getTempDir(context));
    }

    // --- Setters ---

    private void setInputPath(String path) {
        inputPath = path;
    }

    private void setResultMessage(Message msg) {
        resultMessage = msg;
    }

    // --- Fragment lifecycle ---

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.audio_convert_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the dialog's look comes from the given theme.
        setStyle(STYLE_NO_TITLE, Styles.dialog_theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setCancelable(false) blocks the default back action, so releasing the back key clicks
        // cancel and goes through the same locked cancel path.
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    cancelButton.callOnClick();
                    return true;
                }
                return false;
            }
        });
        // Runs after the dialog exists, so the early-failure paths in startIfReady can dismiss it.
        startIfReady();
    }

    /**
     * Delivers the result message (if any) and dismisses the dialog
     */
    @Override
    public void dismiss() {
        // A cancelled or failed run also sends the message, without what and obj set here, so the
        // receiver tells success apart by what == 120.
        try {
            Message message = this.resultMessage;
            if (message != null && message.getTarget() != null) {
                this.resultMessage.sendToTarget();
            }
        } catch (Exception ignored) {
        }
        try {
            // dismissAllowingStateLoss lets this run after state is saved; any error is swallowed
            // so that dismiss never throws.
            super.dismissAllowingStateLoss();
        } catch (Throwable ignored) {
        }
    }

    // --- Internal methods ---

    private void bindViews(View view) {
        cancelButton = (Button) view.findViewById(Ids.cancel_button);
        doneButton = (Button) view.findViewById(Ids.done_button);
        progressBar = (ProgressBar) view.findViewById(Ids.progress_bar);
        statusText = (TextView) view.findViewById(Ids.status_text);
        percentText = (TextView) view.findViewById(Ids.percent_text);
        resultText = (TextView) view.findViewById(Ids.result_text);
        progressContainer = (LinearLayout) view.findViewById(Ids.progress_layout);

        percentText.setText(String.format(Locale.US, "%d%%", 0));
        progressBar.setProgress(0);
        resultText.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // Done is shown.
        doneButton.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking exited and setting cancelled under one lock means only one of cancel
                // and the exit handling can run.
                synchronized (AudioConvertFragment.this) {
                    if (exited) {
                        return;
                    }
                    cancelled = true;
                }
                // The process is stopped first; dismiss then delivers the unchanged message.
                stopConversion();
                dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Ends the worker and its ffmpeg process; callers set cancelled first. */
    private void stopConversion() {
        // Before onStart has recorded a process, only the worker is interrupted.
        if (conversionThread != null) {
            conversionThread.interrupt();
        }
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
        }
    }

    private void startIfReady() {
        // A null or empty path dismisses at once and still delivers the message.
        if (TextUtils.isEmpty(inputPath)) {
            dismiss();
            return;
        }
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            Toast.makeText(requireContext().getApplicationContext(), getString(Strings.file_not_found), Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        outputPath = buildOutputPath();
        startConversion();
    }

    private String buildOutputPath() {
        File tempDir = getTempDir(requireContext());
        DisplayUtils.makeDirs(tempDir);
        // The output is "<base name>.wav" in the temp directory, so two inputs with the same base
        // name share one output file; any existing file is deleted first.
        File outputFile = new File(tempDir, DisplayUtils.getBaseName(inputPath) + ".wav");
        DisplayUtils.deleteFile(outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();
    }

    private void startConversion() {
        conversionThread = new Thread(conversionTask);
        conversionThread.start();
    }

    private void updateProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // -1 means there is no value, and the bar is left as it is.
                if (percent != -1) {
                    progressBar.setProgress(percent);
                    percentText.setText(String.format(Locale.US, "%d%%", percent));
                }
            }
        });
    }

    /**
     * On failure the dialog stays open, showing the result text and a Done button; on success the
     * message is filled in and the dialog closes.
     */
    private void onConversionFinished(boolean hasError) {
        if (hasError) {
            resultText.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            // Deliver result and dismiss
            if (resultMessage != null) {
                resultMessage.what = 120;
                resultMessage.obj = outputPath;
            }
            dismiss();
        }
    }

    // --- Parsing helpers ---

    private void parseProgressLine(String line) {
        // Example: "duration: 00:03:20.00" gives 200000 ms; a later line starting "size=" with
        // "time=00:00:50.00" gives 50000 ms, so 50000 / 200000 * 100 = 25%.
        synchronized (this) {
            if (line == null) return;

            String trimmed = line.toLowerCase().trim();

            // Extract Duration if not found yet
            if (durationMillis == -1 && trimmed.contains("duration:")) {
                String duration = extractDuration(trimmed);
                try {
                    // "duration: N/A" yields an empty string, so parseTimeToMillis returns -1 and
                    // a later duration line gets another try.
                    durationMillis = (long) parseTimeToMillis(duration);
                } catch (Exception e) {
                    durationMillis = -1;
                }
            }

            if (durationMillis == -1) {
                return;
            }

            if (!trimmed.startsWith("frame=") && !trimmed.startsWith("size=")) {
                return;
            }

            double totalDuration = durationMillis;
            // The lookbehind matches the spaces, digits, colons and dots that follow "time=",
            // stopping at the next other character.
            Matcher timeMatcher = Pattern.compile("(?<=time=)[ ]*[\\d:.]*").matcher(trimmed);
            if (!timeMatcher.find()) return;

            String timeStr = timeMatcher.group().trim();
            double currentPosition = parseTimeToMillis(timeStr);
            if (currentPosition < 0) return;

            // If the duration parsed as 0, any positive position gives infinity, which is clamped
            // to 100.
            double newPercent = currentPosition / totalDuration * 100.0;
            if (newPercent > 100.0) {
                newPercent = 100.0;
            }
            if (newPercent < 0) return;

            updateProgress((int) newPercent);
        }
    }

    /**
     * Returns the time after "duration:", up to the first character that is not a digit, colon or
     * dot, or an empty string if there is none; for example, "duration: 00:01:05.50, start: 0.000"
     * gives "00:01:05.50".
     */
    private String extractDuration(String line) {
        if (line == null) return "";
        String search = line;
        search = search.toLowerCase().trim().toLowerCase();
        Pattern pattern = Pattern.compile("(?<=duration:)[ ]*[\\d:.]*", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(search);
        if (matcher.find()) {
            return matcher.group(0).replace("duration:", "").trim();
        }
        return "";
    }

    /**
     * Parses duration string in the format of HH:MM:SS.ss into milliseconds
     */
    private double parseTimeToMillis(String time) {
        if (time == null) {
            time = "";
        }
        String[] parts = time.split(":");
        if (parts.length < 3) {
            return -1;
        }

        double hours, minutes, seconds;
        try {
            hours = Double.parseDouble(parts[0]) * 60 * 60;
            minutes = 60 * Double.parseDouble(parts[1]);
            seconds = Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return -1;
        }

        double total = hours + minutes + seconds;
        return total * 1000.0;
    }
}
