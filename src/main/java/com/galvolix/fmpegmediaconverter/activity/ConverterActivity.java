/*
 * Drives the screen for one media conversion run by ConvertService. createIntent packs the
 * command, output path, parent class, title and ad unit id into extras, and handleIntent either
 * starts the service with them or, when the service already reports a run, registers as its
 * listener and shows that run. Service callbacks arrive through the ProgressListener methods and
 * go through runOnUiThread to switch between the progress panel, the failure state and the
 * play/share buttons. The listener is added in bindConvertService and removed only in onDestroy;
 * the keep-screen-on flag is held from onResume to onPause.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.fmpegmediaconverter.R;
import com.galvolix.fmpegmediaconverter.ffmpeg.Command;
import com.galvolix.fmpegmediaconverter.service.ConvertService;
import com.galvolix.videoplayer.player.VideoPlayer;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.Locale;

import app.media.AdLoader;
import app.media2.MediaUtils;
import app.res2.MusicPlayerFragment;
import app.util.DisplayUtils;
import base.BaseActivity;
import logging.Logger;

public class ConverterActivity extends BaseActivity implements View.OnClickListener, ConvertService.ProgressListener {

    private ProgressBar progressBar;
    private TextView percentText;
    private TextView timeText;
    private TextView titleText;
    private LinearLayout progressContent;
    private LinearLayout convertOptions;
    private LinearLayout successOptions;
    private Button cancelButton;
    private Button runInBackgroundButton;
    private Button closeButton;
    private Button playButton;
    private Button shareButton;

    /**
     * Only one alert is kept: showDialog dismisses the previous one before replacing it, and
     * onDestroy dismisses whatever is left.
     */
    private AlertDialog dialog;
    /**
     * Rebuilt by createHomeIntent on every resetUi and runInBackground; whether it resolves
     * decides if the run-in-background button is shown.
     */
    private Intent homeIntent;
    /**
     * Replaced by setupAd (the old view is destroyed first) and paused, resumed and destroyed
     * along with this activity.
     */
    private NativeExpressAdView adView;
    /**
     * Set only in onOutputReady; play and share read it, and their buttons become visible only
     * after a SUCCESS state.
     */
    private String outputPath;

    private boolean isRunning = false;
    /**
     * Guards the window flag so it is added or cleared once per change instead of on every resume
     * or pause.
     */
    private boolean isScreenOnFlagSet;

    /**
     * The Command is stored as a Parcelable and read back with getParcelableExtra in handleIntent;
     * the parent Class is stored as a Serializable and read back in finish from the service's last
     * intent.
     */
    public static Intent createIntent(Context context, Class<?> parentClass, final Command command,
                                      final String outputPath, final long duration, String progressTitle,
                                      int notifIconId, final String nativeId) {
        final Intent intent = new Intent(context, ConverterActivity.class);
        intent.putExtra("ARG_COMMAND", command);
        intent.putExtra("ARG_OUT_PATH", outputPath);
        intent.putExtra("ARG_OUT_DURATION", duration);
        intent.putExtra("ARG_PARENT_CLASS", parentClass);
        intent.putExtra("ARG_PROCESS_TITLE", progressTitle);
        intent.putExtra("ARG_NOTIF_ICON_ID", notifIconId);
        intent.putExtra("ARG_NATIVE_ID", nativeId);
        return intent;
    }

    @Override
    public void onStateChanged(final ConvertService.Result status) {
        updateStatus(status);
    }

    @Override
    public void onLog(final String message) {
        titleText.setText(message);
    }

    @Override
    public void onProgress(final String timeFormatted, final int percent, final long timeMs) {
        updateProgress(timeFormatted, percent, timeMs);
    }

    @Override
    public void onOutputReady(final String outputFile) {
        // The path is stored before the SUCCESS update so the play and share buttons revealed by
        // it act on this file.
        outputPath = outputFile;
        updateStatus(ConvertService.Result.SUCCESS);
    }

    @Override
    public void finish() {
        Class<?> parentClass = null;
        // The parent class is taken from the service's last intent, not from this activity's own
        // intent; with no last intent the screen simply finishes.
        final Intent lastIntent = ConvertService.getLastIntent();
        if (lastIntent != null) {
            parentClass = (Class<?>) lastIntent.getSerializableExtra("ARG_PARENT_CLASS");
        }
        // The parent is opened only when nothing sits below this screen in its task; CLEAR_TOP
        // removes any screens above an existing parent instance.
        if (isTaskRoot() && parentClass != null) {
            try {
                final Intent intent = new Intent(this, parentClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // nothing to do
            }
        }
        // Runs in every case, including when the parent could not be started.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through the overridden finish so the parent-return logic applies.
        finish();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_play) {
            playOutput();
        }
        if (id == R.id.btn_share) {
            shareOutput();
        } else if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_cancel) {
            // Disabled at once so repeat taps send no more stop intents; the screen itself closes
            // only when a CANCEL state reaches updateStatus.
            cancelButton.setEnabled(false);
            startService(ConvertService.createStopIntent(this));
        } else if (id == R.id.btn_run_in_background) {
            runInBackground();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmc_activity_converter);
        progressBar = findViewById(R.id.progress_bar);
        percentText = findViewById(R.id.tv_convert_current);
        timeText = findViewById(R.id.time_converted);
        titleText = findViewById(R.id.process_title);

        progressContent = findViewById(R.id.progress_content);
        cancelButton = findViewById(R.id.btn_cancel);
        runInBackgroundButton = findViewById(R.id.btn_run_in_background);
        closeButton = findViewById(R.id.btn_close);
        playButton = findViewById(R.id.btn_play);
        shareButton = findViewById(R.id.btn_share);

        convertOptions = findViewById(R.id.convert_options);
        successOptions = findViewById(R.id.success_options);

        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        runInBackgroundButton.setOnClickListener(this);
        // Must come after all lookups, because resetUi and the later steps write into these views
        // and would throw on null fields.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // Unregistering stops the service from calling back into this destroyed screen.
        unbindConvertService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only stored; it is acted on the next time handleIntent runs, as
        // onRequestPermissionsResult does.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        allowScreenOff();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is handled the same way; an empty results array counts as a denial and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleIntent(getIntent());
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        keepScreenOn();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void updateStatus(final ConvertService.Result status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null state is ignored; states not listed in the switch change nothing.
                if (status == null) {
                    return;
                }
                switch (status) {
                    case FAIL:
                    case NO_LEFT_SPACE_ERROR:
                        titleText.setText(getString(R.string.fmc_convert_process_failed));
                        progressContent.setVisibility(View.GONE);
                        convertOptions.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        successOptions.setVisibility(View.GONE);
                        if (status == ConvertService.Result.NO_LEFT_SPACE_ERROR) {
                            // Passing -1 as the negative label fails the greater-than-zero test in
                            // showDialog, so the dialog shows only OK, with no click or dismiss
                            // listeners.
                            showDialog(ConverterActivity.this,
                                    R.string.fmc_no_left_space_title,
                                    R.string.fmc_no_left_space_error_msg,
                                    android.R.string.ok,
                                    null,
                                    -1,
                                    null,
                                    null);
                        }
                        break;
                    case SUCCESS:
                        titleText.setText(getString(R.string.fmc_convert_process_completed));
                        progressContent.setVisibility(View.GONE);
                        convertOptions.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        successOptions.setVisibility(View.VISIBLE);
                        break;
                    case CANCEL:
                        finish();
                        break;
                }
            }
        });
    }

    private void updateProgress(final String timeFormatted, final int percent, final long timeMs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative percent skips the whole update, time included; for 42 the label reads
                // "42%".
                if (percent >= 0) {
                    progressBar.setProgress(percent);
                    percentText.setText(String.format(Locale.ENGLISH, "%d%%", percent));
                    // Cancel stays available only below 100 percent.
                    cancelButton.setEnabled(percent < 100);
                    // The left side is the service's formatted time and the right side is timeMs
                    // formatted with the pattern HH:mm:ss.SS, separated by " / ".
                    timeText.setText(String.format(Locale.ENGLISH, "%s / %s", timeFormatted,
                            MediaUtils.formatLocalTime("HH:mm:ss.SS", timeMs)));
                }
            }
        });
    }

    private void handleIntent(Intent intent) {
        // Every entry starts from the progress layout with cancel disabled, whatever state the
        // previous run left.
        resetUi();
        if (intent == null) {
            // A null intent becomes an empty one, so extras read as defaults and the missing
            // command path below ends the screen.
            intent = new Intent();
        }

        // When isRunning() is true, this screen attaches to the service's last run instead of
        // starting a new one, and the new intent's command is not read.
        if (ConvertService.isRunning()) {
            bindConvertService();
            final Intent lastIntent = ConvertService.getLastIntent();
            if (lastIntent != null) {
                titleText.setText(lastIntent.getStringExtra("ARG_PROCESS_TITLE"));
            } else {
                titleText.setText(getString(R.string.fmc_converting));
            }
            // The toast is skipped only when the intent carries fromNotification set to true.
            if (!intent.getBooleanExtra("fromNotification", false)) {
                final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.fmc_process_one_file), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // The ad id comes from the running job's last intent, not from the intent that
            // reopened this screen.
            setupAd(ConvertService.getLastIntent());
        } else {
            // Stored so startConversion's getIntent returns this intent, including the empty
            // replacement.
            setIntent(intent);
            setupAd(intent);
            final Command command = intent.getParcelableExtra("ARG_COMMAND");
            if (command == null) {
                // The toast appears only when other screens lie beneath this one; either way the
                // screen finishes.
                if (!isTaskRoot()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fmc_invalid_command), Toast.LENGTH_LONG).show();
                }
                finish();
            } else {
                startConversion();
            }
        }
    }

    private void setupAd(final Intent intent) {
        if (intent != null) {
            final String adId = intent.getStringExtra("ARG_NATIVE_ID");
            // Needs a non-empty ad id and a connected network; otherwise any existing ad view is
            // left in place.
            if (!TextUtils.isEmpty(adId) && isNetworkAvailable()) {
                if (adView != null) {
                    adView.destroy();
                }
                adView = new NativeExpressAdView(this);
                adView.setAdUnitId(adId);
                // MATCH_PARENT is -1, which AdSize treats as full width; the height is 300.
                adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                final FrameLayout adContainer = findViewById(R.id.native_parant);
                // Clearing the container first keeps exactly one ad view in it.
                adContainer.removeAllViews();
                adContainer.addView(adView, layoutParams);
                loadAd();
            }
        }
    }

    private void resetUi() {
        createHomeIntent();
        // The button appears only if some installed activity can handle the home intent.
        if (homeIntent.resolveActivity(getPackageManager()) != null) {
            runInBackgroundButton.setVisibility(View.VISIBLE);
        } else {
            runInBackgroundButton.setVisibility(View.GONE);
        }
        titleText.setText(getString(R.string.fmc_converting));
        progressContent.setVisibility(View.VISIBLE);
        convertOptions.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        successOptions.setVisibility(View.GONE);

        // Cancel is re-enabled only by bindConvertService once a run is attached or started.
        cancelButton.setEnabled(false);
        progressBar.setProgress(0);
        percentText.setText(String.format(Locale.ENGLISH, "%d%%", 0));
        timeText.setText(String.format(Locale.ENGLISH, "%s / %s", "--", "--"));
    }

    private void createHomeIntent() {
        homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK opens the home screen in its own task rather than on top of this one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void loadAd() {
        AdLoader.loadBannerAd(adView, null);
    }

    private void keepScreenOn() {
        if (!isScreenOnFlagSet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isScreenOnFlagSet = true;
        }
    }

    private void allowScreenOff() {
        if (isScreenOnFlagSet) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isScreenOnFlagSet = false;
        }
    }

    /**
     * Only shows the home screen; the listener stays registered, so this screen keeps receiving
     * updates.
     */
    private void runInBackground() {
        createHomeIntent();
        startActivity(homeIntent);
    }

    private void shareOutput() {
        // The share intent can be null or have no handler; both cases end in the "unable to share"
        // toast.
        final Intent intent = MediaUtils.createShareIntent(this, outputPath);
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.fmc_share_using)));
        } else {
            final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.fmc_unable_share), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void playOutput() {
        // The MIME type is only logged; the player choice comes from getMediaType.
        final String mimeType = DisplayUtils.getMimeType(new File(outputPath));
        Logger.log("MimeType", mimeType);
        // Type 2 opens the music player fragment, type 3 the video player, and any other value a
        // generic view intent.
        switch (DisplayUtils.getMediaType(outputPath)) {
            case 2:
                MusicPlayerFragment.show(this, outputPath, false);
                break;
            case 3:
                VideoPlayer.play(this, outputPath, outputPath, false);
                break;
            default:
                startActivity(MediaUtils.createViewIntent(this, outputPath));
                break;
        }
    }

    private void startConversion() {
        // The listener is registered before the service starts so early callbacks reach this
        // screen.
        bindConvertService();
        final Bundle extras = getIntent().getExtras();
        // All extras of the current intent, as packed by createIntent, are passed on to the
        // service.
        startService(ConvertService.createStartIntent(this, extras));
    }

    private void bindConvertService() {
        ConvertService.registerListener(this);
        cancelButton.setEnabled(true);
    }

    private void unbindConvertService() {
        ConvertService.unregisterListener(this);
        cancelButton.setEnabled(false);
    }

    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and this reports false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showDialog(Activity activity, int titleResId, int messageResId, int positiveResId, DialogInterface.OnClickListener positiveClick,
                           int negativeResId, DialogInterface.OnClickListener negativeClick, DialogInterface.OnDismissListener dismissListener) {
        // Nothing is shown for a null or finishing activity or a message id of zero or less;
        // title, positive and negative parts are each omitted when their id is zero or less.
        if (activity != null && !activity.isFinishing() && messageResId > 0) {
            if (dialog != null) {
                dialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.Theme_AppCompat_Light_Dialog_MinWidth).setMessage(messageResId);

            if (titleResId > 0) {
                builder.setTitle(titleResId);
            }
            if (positiveResId > 0) {
                builder.setPositiveButton(positiveResId, positiveClick);
            }
            if (negativeResId > 0) {
                builder.setNegativeButton(negativeResId, negativeClick);
            }
            dialog = builder.create();
            dialog.setOnDismissListener(dismissListener);
            // This activity's own finishing state is checked again before showing, since the
            // builder was given the passed activity.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }
}
