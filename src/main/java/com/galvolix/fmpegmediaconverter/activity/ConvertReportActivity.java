/*
 * Shows the convert tasks passed in the "ff_processes" extra, as built by createIntent, in a list
 * whose items can be opened or shared. Views are found in onCreate before setupList runs, because
 * setupList, updateLayoutInsets and refreshAdVisibility all use them. Each PurchaseStatusEvent
 * from the event bus reruns the header sizing and ad visibility, so the remove-ad bar and the
 * banner follow the current billing state. Closing by back or by the menu goes through
 * navigateBack. It returns to a parent activity class stored by MultiConvertService or in the
 * intent, or to the launch activity when the report is the task root.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.convert.ui.ConvertListAdapter;
import app.media2.AdLoader;
import app.media2.DebouncedClickListener;
import app.media2.MediaUtils;
import app.res2.MusicPlayerFragment;
import com.galvolix.fmpegmediaconverter.service.MultiConvertService;
import com.galvolix.inappbillingadfree.RemoveAdView;
import com.galvolix.videoplayer.player.VideoPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import base.BaseActivity;

import tasks.ConvertTask;

import purchase.InAppBillingManager;
import purchase.PurchaseExecutor;

import resources.ResourceColors;
import resources.ResourceDimens;
import resources.ResourceDrawables;
import resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceMenus;
import resources.ResourceStrings;

import events.PurchaseStatusEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.util.DisplayUtils;

/**
 * Activity to show the status of the convert processes.
 * It requires to receive an array of ConvertTask objects to show in the status.
 */
public class ConvertReportActivity extends BaseActivity {

    /**
     * Adapter for the list of converting tasks.
     */
    private ConvertListAdapter adapter;

    /**
     * Detected list of process tasks.
     */
    private RecyclerView recyclerView;

    /**
     * Ad management.
     */
    private AdView adView;
    private FrameLayout adContainer;
    private RemoveAdView removeAdView;
    private LinearLayout headerLayout;


    /**
     * The banner ad unit id is stored as an extra so that loadBannerAd can fall back to it when no
     * running convert session supplies one.
     */
    public static Intent createIntent(Context context, ConvertTask[] convertTasks, String adUnitId) {
        return new Intent(context, ConvertReportActivity.class)
                .putExtra("ff_processes", convertTasks)
                .putExtra("banner_ad_id", adUnitId);
    }

    /**
     * Heights and top paddings in dp, converted to pixels in updateLayoutInsets. ONE is used for a
     * single-task report and gives a header 30 dp taller than OTHER, at 230 dp against 200 dp.
     */
    enum ReportPadding {
        ONE(200 + 30, 16),
        OTHER(200, 16);

        int height;
        int paddingTop;

        ReportPadding(int height, int paddingTop) {
            this.height = height;
            this.paddingTop = paddingTop;
        }
    }

    private void updateLayoutInsets(){

        ReportPadding padding;

        // A null adapter, or more than one task, selects OTHER. For example, with 3 tasks the
        // header is 200 dp high with a 16 dp top padding, before removeAdSize is added.
        if (adapter != null && adapter.getItemCount() <= 1) {
            padding = ReportPadding.ONE;
        } else {
            padding = ReportPadding.OTHER;
        }

        // While the remove-ad bar shows, its height, in pixels, is added to both the top padding
        // and the header height, so the header keeps its space below the bar.
        int removeAdSize = 0;
        InAppBillingManager inAppBillingManager = InAppBillingManager.getInstance(this);
        // removeAdSize stays 0 when the ad-free purchase is not offered, so the header then gets
        // only the dp-based sizes.
        if (inAppBillingManager.canPurchaseAdFree(this)) {
            removeAdSize = getResources().getDimensionPixelSize(ResourceDimens.removeAdHeight);
        }
        // Size the header.
        headerLayout.setPadding(
                headerLayout.getPaddingLeft(),
                DisplayUtils.dpToPx(this, padding.paddingTop) + removeAdSize,
                headerLayout.getPaddingRight(),
                headerLayout.getPaddingBottom()
        );
        // The layout params are changed in place without a requestLayout call here. The new height
        // is picked up on the next layout pass, such as the one triggered by the setPadding call
        // above.
        headerLayout.getLayoutParams().height = DisplayUtils.dpToPx(this, padding.height) + removeAdSize;
    }

    private void openLaunchActivity() {
        // Opens the launch activity of the app and clears the activities above it.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Checking resolveActivity first means nothing is started when no activity can handle the
        // launch intent, instead of throwing ActivityNotFoundException.
        if (launchIntent != null && launchIntent.resolveActivity(getPackageManager()) != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    private void refreshAdVisibility() {
        // The remove-ad bar is updated first so that it matches the same billing state used for
        // the banner decision below.
        updateRemoveAdView();

        InAppBillingManager inAppBillingManager =
                InAppBillingManager.getInstance(this);
        if (inAppBillingManager.isAdFree() && adapter.getItemCount() <= 1) {
            adContainer.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            // When the banner is not wanted, the current AdView is destroyed before the container
            // is hidden, so a hidden banner does not keep running. The adView field keeps its
            // reference, so onResume and onPause still reach it.
            if (adView != null) {
                adView.destroy();
            }
            adContainer.setVisibility(View.GONE);
        }

    }

    public void navigateBack() {

        Class<?> parentActivity = null;
        boolean fallbackToLaunch = true;

        // By default the MultiConvertServices contains the Parent Activity for the current process
        // running.
        parentActivity = (Class) MultiConvertService.getSessionExtra("ARG_MULTI_PARENT_CLASS");
        // The running session's value wins, and the intent extra is read only when the session has
        // none. A value of another type in the intent is ignored, which leaves parentActivity
        // null.
        if (parentActivity == null) {
            try {
                // Otherwise ask for the parent activity using the intent.
                parentActivity = (Class) getIntent().getSerializableExtra("ARG_MULTI_PARENT_CLASS");
            } catch (ClassCastException ignored) {
                // Ignore
            }
        }

        // When the report is not the task root, finish alone returns to the activity below it, so
        // no new activity is started.
        if (isTaskRoot()) {
            if (parentActivity != null) {
                try {
                    Intent intent = new Intent(this, parentActivity);
                    // FLAG_ACTIVITY_CLEAR_TOP: This will bring the parent activity to the front
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    fallbackToLaunch = false;
                } catch (ActivityNotFoundException e) {
                    // Fall back to the launch activity.
                }
            }
            // Reached with fallbackToLaunch still true when no parent class was found or starting
            // it threw ActivityNotFoundException.
            if (fallbackToLaunch) {
                openLaunchActivity();
            }
        }
        // Close the report.
        finish();
    }

    /**
     * Runs on the main thread because both called methods change views. Delivery depends on the
     * InAppBillingManager.register and unregister calls in onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseStatusEvent event) {
        updateLayoutInsets();
        refreshAdVisibility();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void setupList() {

        // Read the parameter.
        Parcelable[] parcelables =getIntent()
                .getParcelableArrayExtra("ff_processes");
        // A missing or empty extra closes the report before the adapter is created, so adapter
        // stays null.
        if (parcelables == null || parcelables.length == 0) {
            // Close activity.
            finish();
            return;
        }
        List<ConvertTask> convertTasks = new ArrayList<>();
        ConvertTask convertTask;
        // Entries that are not ConvertTask instances are dropped one by one. For example, an array
        // holding two tasks and one other Parcelable shows two rows.
        for (Parcelable parcelable : parcelables) {
            try {
                convertTask = (ConvertTask) parcelable;
            } catch (ClassCastException e) {
                // Ignore - entries of another type are skipped.
                continue;
            }
            convertTasks.add(convertTask);
        }
        if (convertTasks.isEmpty()) {
            // Close activity - nothing to show.
            finish();
            return;
        }
        adapter = new ConvertListAdapter(convertTasks);
        // Listener for the actions on each converting process.
        adapter.setListener(new ConvertListAdapter.ConvertListener() {
            @Override
            public void onItemShare(ConvertTask item) {
                shareProcessOutput(item.outputPath);
            }

            @Override
            public void onItemOpen(ConvertTask item) {
                openProcessOutput(item.outputPath);
            }
        });
        recyclerView.setAdapter(adapter);
        // The insets and ad state depend on the item count, so they can only be computed after the
        // adapter exists.
        updateLayoutInsets();
        refreshAdVisibility();
    }

    private void loadBannerAd() {
        // Order of lookup: the intent value first, then the running session's value replaces it,
        // and if that comes back empty the intent value is read again.
        String adId = getIntent().getStringExtra("banner_ad_id");
        // Recovery the Banner of the Session.
        if (MultiConvertService.isRunning()) {
            adId = (String) MultiConvertService.getSessionExtra("banner_ad_id");
        }
        // Recovery the Banner from the intent.
        if (TextUtils.isEmpty(adId)) {
            adId = getIntent().getStringExtra("banner_ad_id");
        }

        // If the ad is available.
        if (!TextUtils.isEmpty(adId) && MediaUtils.isNetworkConnected(this)) {
            // The previous banner is destroyed before being replaced, because this method can run
            // again on each purchase event.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adId);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // Cleared first, because this runs on every PurchaseStatusEvent and banners would otherwise
            // stack.
            adContainer.removeAllViews();
            adContainer.addView(adView, layoutParams);
            adContainer.setVisibility(View.VISIBLE);
            AdLoader.loadBanner(adView, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The null check covers a banner whose earlier load failed, since
                    // onAdFailedToLoad clears the field.
                    if (adView != null)
                        adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clearing the field makes onResume, onPause, onDestroy and
                    // refreshAdVisibility skip the failed banner.
                    adView = null;
                }
            });
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void onRemoveAdClicked() {
        // Only the remove-ad bar is refreshed after a purchase response. Errors from the purchase
        // flow are dropped without feedback.
        InAppBillingManager.getInstance(this).showDialog(this, new PurchaseExecutor.PurchaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                updateRemoveAdView();
            }

            @Override
            public void onError(Exception error) {
            }
        });
    }

    private void openProcessOutput(String generatedFile) {
        // File to open.
        File fileDetected = new File(generatedFile);
        Intent intent;

        // GIFs are recognised by MIME type before the media-type switch, so they open in the
        // in-app GifPlayerActivity and not in the music or video players.
        if ("image/gif".equalsIgnoreCase(DisplayUtils.getMimeType(fileDetected))) {
            GifPlayerActivity.start(this, fileDetected);
            return;
        }

        switch (DisplayUtils.getMediaType(generatedFile)) {
            case 2:
                // Music Player.
                MusicPlayerFragment.show(this,  generatedFile, true);
                break;

            case 3:
                // The output path is passed for both the video source and its second argument.
                VideoPlayer.play(this, generatedFile, generatedFile, true);
                break;
            // Other formats are opened with an external viewer.
            default:
                // Any media type other than 2 or 3 is handed to an external viewer through
                // MediaUtils.createViewIntent.
                intent = MediaUtils.createViewIntent(this, generatedFile);
                startActivity(intent);
                break;
        }
    }

    private void shareProcessOutput(String generatedFile) {
        Intent intent = MediaUtils.createShareIntent(this, generatedFile);
        // A null intent and an intent no installed app can handle are both treated as "no app to
        // share with", and only a toast is shown.
        if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
            // Show a basic toast indicating there is no "sharing" application available.
            Toast toast = Toast.makeText(
                    getApplicationContext(),
                    getString(ResourceStrings.noShareApp),
                    Toast.LENGTH_SHORT
            );
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // The chooser lets the user pick the target app each time instead of reusing a default.
        startActivity(Intent.createChooser(intent, getString(ResourceStrings.shareChooserTitle)));
    }

    private void updateRemoveAdView() {
        // The same canPurchaseAdFree check drives the extra header height in updateLayoutInsets,
        // so the bar and the header space change together.
        if (InAppBillingManager.getInstance(this).canPurchaseAdFree(this)) {
            removeAdView.show();
        } else {
            removeAdView.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activityConvertReport);
        setToolbarTitle(getString(ResourceStrings.convertReportTitle));

        // InAppBillingManager
        InAppBillingManager.register(this);
        // Remove ads
        removeAdView = findViewById(ResourceIds.removeAdView);
        // The debounced listener keeps repeated taps from opening the purchase dialog more than
        // once.
        removeAdView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onRemoveAdClicked();
            }
        });
        adContainer = findViewById(ResourceIds.adContainer);
        headerLayout = findViewById(ResourceIds.reportHeader);

        // Set Recycler View.
        recyclerView = findViewById(ResourceIds.reportList);
        recyclerView.setHasFixedSize(true);

        // create our manager instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        );

        // Define custom separator.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
        );
        Drawable divider = ContextCompat.getDrawable(
                this,
                ResourceDrawables.listDivider
        );
        // A null divider drawable leaves DividerItemDecoration with its default divider.
        if (divider != null) {
            DrawableCompat.setTint(
                    divider,
                    ContextCompat.getColor(
                            this,
                            ResourceColors.dividerColor
                    )
            );
            dividerItemDecoration.setDrawable(divider);
        }

        // Set Recycler View.
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // Must come after the views and layout manager are set, because it uses recyclerView,
        // headerLayout and adContainer and may finish the activity.
        setupList();
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(ResourceMenus.convertReportMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close menu action takes the same route as the back button.
        if (id == ResourceIds.closeAction) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pausing and resuming the banner with the activity stops ad refreshes while the screen is
        // not visible.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops billing callbacks and purchase events reaching an activity that is being
        // destroyed.
        InAppBillingManager.unregister(this);
        if (adView != null) {
            adView.destroy();
        }
    }
}
