/*
 * Drives a screen that follows a queue of media conversions run by MultiConvertService. It shows
 * per-task rows, the current task's progress, a banner ad and a remove-ads entry. Callers build
 * the launch Intent through ProcessBuilder or createIntent. onCreate binds the views and adapter
 * and then calls handleIntent. handleIntent either leaves for the parent screen or registers
 * serviceListener and forwards the extras to the service as a foreground start. Service callbacks
 * then refresh the adapter and bottom panel. When the service stops after a successful task, a
 * loaded interstitial is shown first if the screen is started, and ConvertReportActivity replaces
 * this screen. Ad unit ids and the parent class are also stored as service session extras, so an
 * instance opened without those extras can still recover them.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.convert.ui.MultiConvertAdapter;
import app.ffmpeg.CommandList;
import app.media2.AdLoader;
import app.media2.DebouncedClickListener;
import app.media2.MediaUtils;
import app.res2.MusicPlayerFragment;

import com.galvolix.fmpegmediaconverter.service.MultiConvertService;
import com.galvolix.inappbillingadfree.RemoveAdView;
import com.galvolix.videoplayer.player.VideoPlayer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import resources.ResourceDimens;
import resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceMenus;
import resources.ResourceStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;

import logging.Logger;

import org.greenrobot.eventbus.Subscribe;

import tasks.ConvertTask;
import tasks.MediaFileTask;

import org.greenrobot.eventbus.ThreadMode;

import purchase.PurchaseExecutor;
import purchase.PurchaseManager;

import events.PurchaseStatusEvent;

import app.util.DisplayUtils;

/**
 * Holds view references, ad state and the screen-on and stopped flags that the lifecycle callbacks
 * and the service listener share.
 */
public class MultiConvertActivity extends BaseActivity {

    /**
     * Fluent collector: chain add calls, then pass the builder to createIntentWithBuilder, which
     * calls build.
     */
    public static class ProcessBuilder {

        /**
         * Tasks keep the order of the add calls, and build copies them into the array in that same
         * order.
         */
        private List<ConvertTask> processes = new ArrayList<>();

        public static ProcessBuilder create() {
            return new ProcessBuilder();
        }

        /**
         * From Android Q on, tasks are created as scoped media-file tasks that take the media sub-folder;
         * earlier versions use a plain convert task.
         */
        public ProcessBuilder add(CommandList command, String outputPath, int durationMs, String folder) {
            ConvertTask task;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                task = MediaFileTask.createScoped(command, outputPath, durationMs, folder);
            } else {
                task = ConvertTask.create(command, outputPath, durationMs);
            }
            processes.add(task);
            return this;
        }

        /**
         * Returns a new array on each call. With no add calls it is empty, which createIntent
         * accepts because only a null array is rejected.
         */
        public ConvertTask[] build() {
            return processes.toArray(new ConvertTask[processes.size()]);
        }
    }

    /**
     * A null builder is rejected here. Otherwise the built array goes to createIntent, which does
     * the remaining checks.
     */
    public static Intent createIntentWithBuilder(Context context, Class parentClass,
                                                 int notifIconId, String convertBannerId,
                                                 String resultBannerId, String interstitialId,
                                                 ProcessBuilder processBuilder) {
        if (processBuilder == null) {
            throw new IllegalArgumentException("MultiConvertActivity:processBuilder=null");
        }
        return createIntent(context, parentClass, notifIconId, convertBannerId, resultBannerId,
                interstitialId, processBuilder.build());
    }

    /**
     * The extra keys set here are read back by handleIntent, loadBannerAd, loadInterstitialAd and
     * returnToParent. handleIntent also forwards the whole extras bundle to the service, which is
     * how notifIconId and resultBannerId travel, since this activity never reads them itself.
     * Calling with no tasks yields an empty array rather than null, so only an explicit null array
     * throws. parentClass may be null, in which case returnToParent falls back to restartApp.
     */
    public static Intent createIntent(Context context, Class parentClass, int notifIconId,
                                      String convertBannerId, String resultBannerId,
                                      String interstitialId, ConvertTask ... processes) {
        if (context == null) {
            throw new IllegalArgumentException("MultiConvertActivity:context=null");
        }
        if (processes == null) {
            throw new IllegalArgumentException("MultiConvertActivity:processes=null");
        }
        return new Intent(context, MultiConvertActivity.class)
                .putExtra("ARG_MULTI_PROCESS_LIST", processes)
                .putExtra("ARG_MULTI_PARENT_CLASS", parentClass)
                .putExtra("ARG_CONVERT_BANNER_ID", convertBannerId)
                .putExtra("ARG_RESULT_BANNER_ID", resultBannerId)
                .putExtra("ARG_INTERSTITIAL_ID", interstitialId)
                .putExtra("ARG_MULTI_NOTIF_ICON_ID", notifIconId);
    }

    /**
     * Heights and paddings are in dp and are converted with DisplayUtils.dpToPx. For example, ONE
     * gives 200dp high with 32dp padding.
     */
    enum SizeMode {

        ONE(200,32),
        OTHER(150, 16);

        /**
         * Both values are dp, not pixels.
         */
        int height;
        int padding;

        SizeMode(int height, int padding) {
            this.height = height;
            this.padding = padding;
        }
    }

    private FrameLayout adContainer;

    private LinearLayout bottomLayout;
    private AppCompatTextView percentView;
    private AppCompatTextView titleView;
    private ProgressBar progressBar;
    private Button actionButton;
    private ProgressBar spinner;
    private RemoveAdView removeAdView;

    /**
     * Mirrors whether FLAG_KEEP_SCREEN_ON is currently set, so the flag is added and cleared once
     * per onStart/onStop pair.
     */
    private boolean keepScreenOn;
    private MultiConvertAdapter processAdapter;
    final Handler handler = new Handler();
    private AdView adView;
    /**
     * Last resolved banner id. It is reused as the id passed to ConvertReportActivity.
     */
    private String bannerId;
    private InterstitialAd interstitialAd;
    /**
     * True between starting an interstitial load and either of its callbacks.
     */
    private boolean interstitialLoading;
    /**
     * True between onStop and the next onStart. onServiceStopped checks it so a full-screen ad is
     * only shown while the screen is started.
     */
    private boolean stopped = false;

    /**
     * Idempotent: repeated onStart calls add the flag only once. onStop undoes it through
     * releaseScreenOn.
     */
    private void keepScreenOn() {
        if (!keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        }
    }

    /**
     * Picks the larger minimum only for a multi-task list while offline. For example, 3 tasks with
     * no network gives multiMinHeight, while 1 task, or any count with network, gives
     * singleMinHeight.
     */
    private void updateAdHeight() {
        if (processAdapter.getCount() > 1 && !MediaUtils.isNetworkConnected(this)) {
            adContainer.setMinimumHeight(getResources().getDimensionPixelSize(
                    ResourceDimens.multiMinHeight));
        } else {
            adContainer.setMinimumHeight(getResources().getDimensionPixelSize(
                    ResourceDimens.singleMinHeight));
        }
    }

    /**
     * Top padding and height are recomputed from zero each call, so repeated calls don't
     * accumulate. A null adapter (the first call from onCreate) or more than one task gives OTHER,
     * while zero or one task gives ONE. Example: ads removed with one task gives top padding
     * bannerHeight px + dpToPx(32) and height bannerHeight px + dpToPx(200). With ads shown, the
     * bannerHeight term is 0. Left, right and bottom padding are kept as they are.
     */
    private void updateBottomPadding() {
        boolean adsRemoved = !PurchaseManager.getInstance(this).shouldShowAds();

        int bottomHeight = 0;
        SizeMode sizeMode = (processAdapter == null || processAdapter.getCount() > 1) ? SizeMode.OTHER : SizeMode.ONE;

        if (adsRemoved) {
            bottomHeight = getResources().getDimensionPixelSize(ResourceDimens.bannerHeight);
        }

        bottomLayout.setPadding(bottomLayout.getPaddingLeft(),
                bottomHeight + DisplayUtils.dpToPx(this, sizeMode.padding),
                bottomLayout.getPaddingRight(), bottomLayout.getPaddingBottom());
        bottomLayout.getLayoutParams().height = bottomHeight + DisplayUtils.dpToPx(this, sizeMode.height);
    }

    /**
     * Set when the activity is relaunched from the recents list. Its old extras are replayed then,
     * so callers use this to avoid resubmitting a stale task list.
     */
    private boolean isReopened() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /**
     * Silently does nothing when the package has no launch intent or nothing resolves it, so the
     * caller still just finishes.
     */
    private void restartApp() {

        // get intent that launches from root activity
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return;
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When ads are allowed, both loaders run and may hide the container again if they have no id
     * or no network. Otherwise the interstitial is dropped, the banner is destroyed and the
     * container is hidden. The remove-ad entry is refreshed in both cases.
     */
    private void updateAds() {
        if (PurchaseManager.getInstance(this).shouldShowAds()) {
            adContainer.setVisibility(View.VISIBLE);

            // load banner
            loadBannerAd();

            // load interstitial ad
            loadInterstitialAd();

        } else {
            interstitialAd = null;
            if (adView != null) {
                adView.destroy();
            }
            adContainer.setVisibility(View.GONE);
        }

        updateRemoveAdView();
    }

    /**
     * Also runs from onNewIntent on a reused instance. The resets come first so no progress, title
     * or panel from the previous intent stays visible. The spinner stays up until the
     * running-service branch or a service callback hides it.
     */
    private void handleIntent(Intent intent) {

        // reset progress
        updateProgress(null);

        // reset ads
        updateAds();

        // reset result
        titleView.setText("");

        // reset loading
        spinner.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);

        // Substitutes an empty intent so the hasExtra checks below need no null guard.
        if (intent == null) {
            intent = new Intent();
        }

        // finish if service has stopped and not start by process list
        if (!MultiConvertService.isRunning()
                && (!intent.hasExtra("ARG_MULTI_PROCESS_LIST")
                        || isReopened())) {

            // prompt warning
            if (!isTaskRoot()) {
                Toast.makeText(getApplicationContext(),
                        getString(ResourceStrings.notRootHint), Toast.LENGTH_LONG).show();
            }

            returnToParent();

            return;
        }

        // add listener
        MultiConvertService.addListener(serviceListener);

        // Attaching to a queue already in progress: its list and running task are shown at once
        // instead of waiting for the next callback.
        if (MultiConvertService.isRunning()) {
            spinner.setVisibility(View.INVISIBLE);
            List<ConvertTask> processList = MultiConvertService.getProcessList();
            processAdapter.setTasks(processList);
            if (!processAdapter.isEmpty()) {
                updateProgress(processAdapter.findRunningTask());
                updateBottomPadding();
                updateAdHeight();
            }
        }

        // issue convert command if needed
        if (intent.hasExtra("ARG_MULTI_PROCESS_LIST")
                && !isReopened()) {
            ContextCompat.startForegroundService(this, MultiConvertService.convertIntent(this, intent.getExtras()));
        }
    }

    /**
     * Id resolution: while the service runs, its stored session extra wins. Otherwise the intent
     * extra is used and written back to the session, even when it is null. This lets a later
     * instance launched without extras reuse the id.
     */
    private void loadBannerAd() {
        String bannerIdArg = "";
        if (MultiConvertService.isRunning()) {
            bannerIdArg = (String)MultiConvertService.getSessionExtra("ARG_CONVERT_BANNER_ID");
        }
        if (TextUtils.isEmpty(bannerIdArg)) {
            bannerIdArg = getIntent().getStringExtra("ARG_CONVERT_BANNER_ID");
            MultiConvertService.putSessionExtra("ARG_CONVERT_BANNER_ID", bannerIdArg);
        }
        bannerId = bannerIdArg;
        // An empty id or no network means no banner: the container is hidden and no AdView is
        // built.
        if (TextUtils.isEmpty(bannerId) || !MediaUtils.isNetworkConnected(this)) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        // The previous banner is destroyed and the container cleared below, so at most one AdView
        // sits in the container.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(bannerId);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        adContainer.removeAllViews();
        adContainer.addView(adView, layoutParams);
        adContainer.setVisibility(View.VISIBLE);

        // Listen to ad event
        AdLoader.loadBanner(adView, new AdListener() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                adView = null; // avoid to pause and destroy with needless callback
            }

            @Override
            public void onAdLoaded() {
                // The failure callback may already have cleared the field, so the load result is
                // applied only to a banner still held.
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Resolves the id the same way as loadBannerAd, preferring the service session, then the
     * intent, and storing the intent value back into the session.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && interstitialLoading) return;

        String interstitialIdArg = "";
        if (MultiConvertService.isRunning()) {
            interstitialIdArg = (String)MultiConvertService.getSessionExtra("ARG_INTERSTITIAL_ID");
        }
        if (TextUtils.isEmpty(interstitialIdArg)) {
            interstitialIdArg = getIntent().getStringExtra("ARG_INTERSTITIAL_ID");
            MultiConvertService.putSessionExtra("ARG_INTERSTITIAL_ID", interstitialIdArg);
        }

        // With no id or no network nothing is requested, and interstitialAd keeps whatever it
        // already held.
        if (TextUtils.isEmpty(interstitialIdArg) || !MediaUtils.isNetworkConnected(this)) {
            return;
        }

        // Cleared again by whichever load callback fires. A successful load stores the ad for
        // onServiceStopped to show.
        interstitialLoading = true;

        // Load interstitial ad after updated
        AdLoader.loadInterstitial(this, interstitialIdArg,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialLoading = false;
                        interstitialAd = ad;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        // Handle failure
                        interstitialLoading = false;
                        interstitialAd = null;
                    }
                }
        );
    }

    /**
     * Cancels only the task the adapter reports as running. The button is disabled until
     * updateProgress or onProcessCompleted re-enables it, which keeps repeated cancels from being
     * sent. With no running task the click simply leaves the button enabled.
     */
    private void setupActionButton() {
        actionButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                ConvertTask task = processAdapter.findRunningTask();
                if (task != null) {
                    view.setEnabled(false); // disable clicking to action
                    ContextCompat.startForegroundService(MultiConvertActivity.this,
                            MultiConvertService.cancelIntent(MultiConvertActivity.this, task.processId));
                } else {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Must run before any update method, because they all dereference these fields. onCreate calls
     * it first for that reason.
     */
    private void bindViews() {
        removeAdView = findViewById(ResourceIds.removeAdView);
        removeAdView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                checkRemoveAd();
            }
        });
        spinner = findViewById(ResourceIds.spinner);
        titleView = findViewById(ResourceIds.titleView);
        percentView = findViewById(ResourceIds.percentView);
        progressBar = findViewById(ResourceIds.progressBar);
        bottomLayout = findViewById(ResourceIds.bottomLayout);
        actionButton = findViewById(ResourceIds.actionButton);
        adContainer = findViewById(ResourceIds.adContainer);
    }

    /**
     * Only the remove-ad entry is refreshed here, for any response code, and errors are ignored.
     * Ad visibility and padding are refreshed separately when onEvent receives a
     * PurchaseStatusEvent.
     */
    private void checkRemoveAd() {
        PurchaseManager.getInstance(this).purchase(this, new PurchaseExecutor.PurchaseCallback() {
            @Override
            public void onResponse(int responseCode) {
                updateRemoveAdView(); // maybe new purchase
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * GIF is decided by MIME type before the media-type switch. Types 2 and 3 open the in-app
     * audio and video players. Anything else falls through to a generic view intent.
     */
    private void openResult(String filePath) {

        // display as GIF
        if ("image/gif".equalsIgnoreCase(DisplayUtils.getMimeType(new File(filePath)))) {
            GifPlayerActivity.start(this, new File(filePath));
            return;
        }

        switch (DisplayUtils.getMediaType(filePath)) {
            case 2: // audio
                MusicPlayerFragment.show(this, filePath, true);
                return;
            case 3: // video
                VideoPlayer.play(this, filePath, filePath, true);
                return;
            default:
        }

        // default launch
        startActivity(MediaUtils.createViewIntent(this, filePath));
    }

    /**
     * Row actions from the list. Null tasks are ignored. Cancel goes through the same service
     * intent as the action button, so the service remains the one that changes task state.
     */
    private MultiConvertAdapter.MultiConvertListener adapterListener = new MultiConvertAdapter.MultiConvertListener() {

        @Override
        public void onItemCancel(ConvertTask task) {
            if (task != null) {
                ContextCompat.startForegroundService(MultiConvertActivity.this,
                        MultiConvertService.cancelIntent(MultiConvertActivity.this, task.processId));
            }
        }

        @Override
        public void onItemShare(ConvertTask task) {
            if (task != null) {
                shareFile(task.outputPath);
            }
        }

        @Override
        public void onItemOpen(ConvertTask task) {
            if (task != null) {
                openResult(task.outputPath);
            }
        }
    };

    /**
     * Counterpart of keepScreenOn: clears the flag only if it was set.
     */
    private void releaseScreenOn() {
        if (keepScreenOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = false;
        }
    }

    /**
     * Falls back to a centered toast when no share intent is built or no app can handle it,
     * instead of opening an empty chooser.
     */
    private void shareFile(String filePath) {
        Intent chooser = MediaUtils.createShareIntent(this, filePath);
        if (chooser != null && chooser.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(chooser,
                    getString(ResourceStrings.chooseAppTitle)));
        } else {
            Toast toastView = Toast.makeText(getApplicationContext(),
                    getString(ResourceStrings.noAppFound), Toast.LENGTH_SHORT);
            toastView.setGravity(Gravity.CENTER, 0, 0);
            toastView.show();
        }
    }

    /**
     * Service callbacks. Most of them show the bottom panel and re-run updateBottomPadding,
     * because the task count or progress they carry may change the layout.
     */
    private MultiConvertService.ConvertListener serviceListener = new MultiConvertService.ConvertListener() {

        // Replaces the adapter contents with the queue the service started. Spacing is then
        // resized, since the count decides ONE versus OTHER.
        @Override
        public void onQueueStarted(List<ConvertTask> processes) {
            spinner.setVisibility(View.INVISIBLE);
            refreshMenu();

            if (processAdapter != null) {
                processAdapter.setTasks(processes);
                updateBottomPadding();
                updateAdHeight();
            }
        }

        // Appends to the existing rows instead of replacing them.
        @Override
        public void onProcessesAdded(List<ConvertTask> newProcesses) {
            refreshMenu();
            if (processAdapter != null) {
                processAdapter.addTasks(newProcesses);
                updateBottomPadding();
                updateAdHeight();
            }
        }

        // The percent argument is not used. updateProgress derives the percentage from the task's
        // progressMs and durationMs.
        @Override
        public void onProcessProgress(ConvertTask task, int percent) {
            spinner.setVisibility(View.INVISIBLE);
            updateProgress(task);
            updateBottomPadding();
            bottomLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProcessFinished(ConvertTask task) {
            updateProgress(task);
            updateBottomPadding();
            bottomLayout.setVisibility(View.VISIBLE);

            if (processAdapter != null) {
                processAdapter.updateTask(task);
            }
        }

        // The button is disabled after updateProgress, which would otherwise re-enable it for any
        // value below 100.
        @Override
        public void onProcessFailed(ConvertTask task) {
            spinner.setVisibility(View.INVISIBLE);
            updateProgress(task);
            actionButton.setEnabled(false);
            updateBottomPadding();
            bottomLayout.setVisibility(View.VISIBLE);

            if (processAdapter != null && !processAdapter.isEmpty()) {
                processAdapter.updateTask(task);
            }
        }

        @Override
        public void onProcessCancelled(ConvertTask task) {
            if (processAdapter != null) {
                processAdapter.updateTask(task);
            }
        }

        // Both the previous and the new task rows are refreshed, so the old one shows its final
        // state and the new one shows as running.
        @Override
        public void onProcessSwitched(ConvertTask preProcess, ConvertTask process) {
            spinner.setVisibility(View.INVISIBLE);
            updateProgress(process);
            updateBottomPadding();
            bottomLayout.setVisibility(View.VISIBLE);

            if (processAdapter != null && !processAdapter.isEmpty()) {
                processAdapter.updateTask(preProcess);
                processAdapter.updateTask(process);
            }
        }

        // Outcomes: an "Invalid command list" error with the service no longer running leaves for
        // the parent. Any other exception keeps the list on screen. No exception looks for the
        // first SUCCESS task, and if one is found, the screen moves to the report with all tasks.
        // With no successful task the list simply stays.
        @Override
        public void onServiceStopped(Exception exception, final List<ConvertTask> tasks) {

            // reset list
            processAdapter.setTasks(tasks);
            refreshMenu();

            spinner.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            updateBottomPadding();
            actionButton.setEnabled(false);
            // The panel reset to 0% is only done when there are rows to summarise.
            if (processAdapter.getCount() > 0) {
                updateProgress(null);
            }

            if (exception != null && "Invalid command list".equals(exception.getMessage())
                && !MultiConvertService.isRunning()) {

                // prompt warning
                if (!isTaskRoot()) {
                    Toast.makeText(getApplicationContext(),
                            getString(ResourceStrings.notRootHint), Toast.LENGTH_LONG).show();
                }

                returnToParent(); // return to parent and finish
                return;
            }

            if (exception != null || processAdapter == null) {
                return;
            }

            // convert success but show full-screen ad first
            int count = processAdapter.getCount();
            // The break below ensures only the first successful task triggers navigation, so the
            // report and the ad are launched at most once per call.
            for (int i = 0; i < count; i ++) {
                ConvertTask task = processAdapter.getItem(i);
                if (task != null && task.status == ConvertTask.TaskStatus.SUCCESS) {
                    // An ad is shown only when one has loaded and the screen is started. Otherwise
                    // the report opens directly.
                    if (interstitialAd != null && !stopped) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }

                            // Both the dismiss and the show-failure callbacks open the same
                            // report, so navigation happens whether or not the ad actually
                            // appears.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Left to go Result Activity
                                Intent intent = ConvertReportActivity.createIntent(
                                        MultiConvertActivity.this,
                                        tasks.toArray(new ConvertTask[0]), bannerId);
                                startActivity(intent);
                                // Finishing here means back from the report does not return to
                                // this screen.
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(
                                    @NonNull AdError adError) {
                                // Left to go Result Activity
                                Intent intent = ConvertReportActivity.createIntent(
                                        MultiConvertActivity.this,
                                        tasks.toArray(new ConvertTask[0]), bannerId);
                                startActivity(intent);
                                finish();
                            }
                        });

                        interstitialAd.show(MultiConvertActivity.this);

                    } else {
                        // Left to go Result Activity
                        Intent intent = ConvertReportActivity.createIntent(MultiConvertActivity.this,
                                tasks.toArray(new ConvertTask[0]), bannerId);
                        startActivity(intent);
                        finish();
                    }

                    break;
                }
            }
        }

        @Override
        public void onProcessCompleted(ConvertTask task) {
            spinner.setVisibility(View.INVISIBLE);
            actionButton.setEnabled(true);
            updateProgress(task);
            updateBottomPadding();
            bottomLayout.setVisibility(View.VISIBLE);

            if (processAdapter != null && !processAdapter.isEmpty()) {
                processAdapter.updateTask(task);
            }
        }
    };

    /**
     * The parent class comes from the service session first, then from the intent. An extra that
     * isn't a Class is treated as absent. A parent is relaunched with CLEAR_TOP, or restartApp
     * runs, only when this is the task root. Otherwise finishing reveals the activity already
     * beneath. This screen finishes in every case.
     */
    public void returnToParent() {

        Class parentCls = (Class)MultiConvertService.getSessionExtra("ARG_MULTI_PARENT_CLASS");
        if (parentCls == null) {
            try {
                parentCls = (Class) getIntent().getSerializableExtra("ARG_MULTI_PARENT_CLASS");
            } catch (ClassCastException ex) {
                parentCls = null;
            }
        }

        if (isTaskRoot()) {
            if (parentCls != null) {
                try {
                    Intent intent = new Intent(this, parentCls);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // re-construct parent
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    restartApp(); // return to app
                }
            } else {
                restartApp(); // return to app
            }
        }

        finish();
    }

    /**
     * Purchase state can flip whether ads show, so both the spacing and the ad views are
     * recomputed on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseStatusEvent event) {
        updateBottomPadding();
        updateAds();
    }

    /**
     * Back behaves like the exit action and does not fall through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        returnToParent();
    }

    /**
     * Order matters: PurchaseManager.init comes before updateBottomPadding, which asks it whether
     * ads show. bindViews comes before any view update. The adapter is created after the first
     * padding pass, so that pass uses OTHER. handleIntent runs last, once all of these exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activityMultiConvert);
        setTitle(ResourceStrings.activityTitle);

        PurchaseManager.init(this);

        // bind UI
        bindViews();
        setupActionButton();

        // adjust view padding
        updateBottomPadding();

        // setup list view
        ListView listView = findViewById(ResourceIds.listView);
        processAdapter = new MultiConvertAdapter(this, null);
        processAdapter.setListener(adapterListener);
        listView.setAdapter(processAdapter);

        handleIntent(getIntent());
    }

    /**
     * Removing the listener stops the service from calling back into this destroyed screen's
     * views. The banner is destroyed here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MultiConvertService.removeListener(serviceListener);

        PurchaseManager.release(this);

        // destroy bannerAds
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * setIntent comes before handleIntent so getIntent, used by isReopened, the ad loaders and
     * returnToParent, sees the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(ResourceMenus.multiConvertMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.log("LifeCycle:", "onPause");

        // pause bannerAd
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * The action view's label reflects whether the service is running. On click, a running queue
     * sends the user to the home screen while the service keeps converting. An idle queue, or no
     * home activity resolving, leaves through returnToParent.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem actionItem = menu.findItem(ResourceIds.actionItem);
        TextView actionView = (TextView)actionItem.getActionView();

        actionView.setText(MultiConvertService.isRunning() ?
                ResourceStrings.runningLabel : ResourceStrings.idleLabel);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // leave app but keep converting
                if (MultiConvertService.isRunning()) {
                    Intent minimizing = new Intent(Intent.ACTION_MAIN);
                    minimizing.addCategory(Intent.CATEGORY_HOME);
                    minimizing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (minimizing.resolveActivity(MultiConvertActivity.this.getPackageManager()) != null) {
                        startActivity(minimizing);
                        return;
                    }
                }

                returnToParent(); // finish
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("LifeCycle:", "onResume");

        // resume bannerAd
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Turns the service's auto-release off while this screen is started and keeps the screen
     * awake. onStop reverses both and sets stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Logger.log("LifeCycle:", "onStart");
        stopped = false;
        MultiConvertService.setAutoReleaseEnabled(false);
        keepScreenOn();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.log("LifeCycle:", "onStop");
        stopped = true;
        MultiConvertService.setAutoReleaseEnabled(true);
        releaseScreenOn();
    }

    /**
     * The float cast avoids integer division: progressMs 1500 with durationMs 6000 gives 0.25 *
     * 100 = 25, so the bar and label show 25% and the button stays enabled. A null task or
     * durationMs 0 gives 0 and leaves the title unchanged. The label reads back the bar's value,
     * and the button is disabled once the value reaches 100.
     */
    private void updateProgress(ConvertTask task) {
        int currentValue = 0;
        if (task != null && task.durationMs > 0) {
            currentValue = (int)((float) task.progressMs / task.durationMs * 100.0f);
        }

        if (task != null) {
            titleView.setText(task.displayName);
        }
        progressBar.setProgress(currentValue);
        percentView.setText(
                String.format(Locale.getDefault(), "%d%%", progressBar.getProgress()));
        actionButton.setEnabled(currentValue < 100);
    }

    /**
     * Visibility follows PurchaseManager alone, so it is refreshed after ad changes and purchase
     * responses.
     */
    private void updateRemoveAdView() {
        boolean shouldShow = PurchaseManager.getInstance(this).shouldShowRemoveAd(this);
        if (shouldShow) {
            removeAdView.show();
        } else {
            removeAdView.hide();
        }
    }
}
