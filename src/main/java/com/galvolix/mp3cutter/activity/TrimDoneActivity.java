/*
 * Hosts the step after a trim: on create it hands the incoming audio to the trim screen for result
 * (request 103), and when a trimmed file comes back it shows the file name, shows any loaded
 * interstitial and opens the ringtone, notification or share menu. A remote-trim action skips the
 * layout entirely and only relays the trim screen's result to its caller. Banner and interstitial
 * load only while the purchase manager says ads should show, and a purchase status event tears
 * them down or reloads them. Setting a default sound needs the system write-settings permission,
 * requested under codes 101 and 102 and retried in onActivityResult.
 */
package com.galvolix.mp3cutter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.audiocutter.activity.AudioTrimActivity;
import com.galvolix.inappbillingadfree.RemoveAdView;
import com.galvolix.mp3cutter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.media.AdLoader;
import app.media.AdUnitIds;
import app.media.AppUtils;
import app.media.DebouncedClickListener;
import app.media.RingtoneUtils;
import events.PurchaseStatusEvent;
import app.res2.MusicPlayerFragment;
import purchase.PurchaseExecutor;
import purchase.PurchaseManager;
import ui.ActionMenuDialog;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.DisplayUtils;

public class TrimDoneActivity extends base.BaseActivity {

    @BindView(R.id.options)
    TextView mOptions;

    @BindView(R.id.menu)
    TextView mMenu;

    @BindView(R.id.play)
    TextView mPlay;

    @BindView(R.id.remove_ad)
    RemoveAdView removeAdView;

    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;

    AdView adView;

    InterstitialAd interstitialAd;

    /**
     * Set from the trim result just before the menu opens; showActionMenu reads it to choose which
     * dialog to show.
     */
    int fileKind;

    /**
     * Only the latest write-settings dialog is kept, so a new request dismisses the previous one
     * first.
     */
    private AlertDialog alertDialog;
    /**
     * Filesystem path of the trimmed output, resolved from sourceUri; null until a trim result
     * arrives, which the play button checks.
     */
    String trimmedPath;
    /**
     * Uri returned by the trim screen; it stays null until handleTrimResult runs, so the options
     * button does nothing before then.
     */
    Uri sourceUri;


    private void loadBannerAd() {
        // An empty alternate banner id means no banner at all. Otherwise any previous AdView is
        // destroyed and the container cleared, so repeated calls, such as from purchase events,
        // leave exactly one banner.
        String adUnit = AdUnitIds.getBannerAltAdUnitId();
        if (TextUtils.isEmpty(adUnit)) return;
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        AdSize adSize = AdSize.MEDIUM_RECTANGLE;
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnit);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView, params);
        AdLoader.loadBannerAd(adView, null);
    }

    /**
     * Loads asynchronously: interstitialAd stays as it was until the callback fires, so a trim
     * result that arrives first shows no interstitial.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdUnitIds.getInterstitialAdUnitId(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        TrimDoneActivity.this.interstitialAd = interstitialAd;
                    }
                });
    }

    /**
     * A null Uri, or one DisplayUtils cannot map to a path, shows the save-failed toast and closes
     * the screen. On success it labels the path, shows the interstitial if loaded, records the
     * kind and fires the options listener as if tapped.
     */
    private void handleTrimResult(Uri destFile, int fileKind) {
        sourceUri = destFile;
        if (destFile == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_save_ringtone), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        trimmedPath = DisplayUtils.getFilePath(this, destFile);
        if (TextUtils.isEmpty(trimmedPath)) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_save_ringtone), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        TextView pathText = findViewById(R.id.process_path);
        pathText.setText(getString(R.string.trim_process_path, DisplayUtils.getDisplayName(this, trimmedPath)));
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
        // Stored before the simulated click, because showActionMenu reads it to pick the dialog.
        this.fileKind = fileKind;
        mOptions.callOnClick();
    }

    private void startPurchaseFlow() {
        // Only a response refreshes the remove-ad bar; an error leaves it as it was.
        PurchaseManager.getInstance(this).purchase(this, new PurchaseExecutor.PurchaseCallback() {
            @Override
            public void onResponse(int response) {
                updateRemoveAdView();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void setAsNotificationSound() {
        boolean success = RingtoneUtils.setAsNotification(this, trimmedPath);
        Toast.makeText(getApplicationContext(), success ? R.string.default_notification_success_message : R.string.default_notification_fail_message, Toast.LENGTH_SHORT).show();
    }

    private void setAsRingtone() {
        boolean success = RingtoneUtils.setAsRingtone(this, trimmedPath);
        Toast.makeText(getApplicationContext(), success ? R.string.default_ringtone_success_message : R.string.default_ringtone_fail_message, Toast.LENGTH_SHORT).show();
    }

    private void showActionMenu() {
        // File kind 2 is a notification sound
        if (fileKind == 2) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_success)
                    .setMessage(R.string.set_default_notification)
                    .setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (canWriteSettings()) {
                                setAsNotificationSound();
                            } else {
                                showWriteSettingsDialog(getString(R.string.msg_you_need_write_notification_settings), 102);
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // For any kind other than 2, the menu dialog is given this Message; the handler
            // expects the chosen button's view id in arg1.
            Message msg = android.os.Message.obtain(new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    int choice = msg.arg1;
                    // Sets the ringtone at once when write-settings is already granted; otherwise
                    // it asks under request 101 so onActivityResult can finish the job.
                    if (choice == R.id.button_make_default) {
                        if (canWriteSettings()) {
                            setAsRingtone();
                        } else {
                            showWriteSettingsDialog(getString(R.string.msg_you_need_wrtite_ringtone_settings), 101);
                        }
                    } else if (choice == R.id.button_share) {
                        Intent shareSongIntent = AppUtils.createShareIntent(new File(trimmedPath), TrimDoneActivity.this);
                        // When AppUtils returns no share intent, no chooser is shown.
                        if (shareSongIntent != null) {
                            startActivity(Intent.createChooser(shareSongIntent, "Select app to share with"));
                        }
                    }
                }
            });

            ActionMenuDialog dialog = new ActionMenuDialog(this, msg);
            dialog.show();
        }
    }

    private void updateRemoveAdView() {
        // The bar offers the purchase, so it shows while one can be made, as on the other screens.
        if (PurchaseManager.getInstance(this).shouldShowRemoveAd(this)) {
            removeAdView.show();
        } else {
            removeAdView.hide();
        }
    }

    /**
     * requestedPermission is the dialog text. requestCode (101 or 102) is carried through the
     * settings screen so the result handler knows which sound to set. The dialog is not
     * cancelable, so the user must pick a button.
     */
    public void showWriteSettingsDialog(final String requestedPermission, final int requestCode) {
        if (alertDialog != null)
            alertDialog.dismiss();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(requestedPermission).setPositiveButton(getString(R.string.continueText), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                openWriteSettings(requestCode);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public boolean canWriteSettings() {
        // Before Android 6.0 (API 23), write-settings is granted at install, so only newer
        // versions need the runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(this);
    }

    public void openWriteSettings(int requestCode) {
        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: Uri opens the write-settings page for this app directly.
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, requestCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseStatusEvent event) {
        // Purchased: the banner is removed and hidden, the AdView destroyed, and the interstitial
        // dropped so a later trim result shows none. Not purchased: both ads reload, which
        // recreates the banner.
        if (event.isPurchased()) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            interstitialAd = null;
        } else {
            loadBannerAd();
            loadInterstitialAd();
        }
        updateRemoveAdView();
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish() itself is overridden, every close on this screen, including back and
        // the menu button, gets this exit animation.
        overridePendingTransition(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Back from the write-settings page, permission is checked again rather than read from
        // resultCode. 101 sets the ringtone, 102 the notification sound, and a refusal shows a
        // failure toast.
        if (requestCode == 102 || requestCode == 101) {
            if (canWriteSettings()) {
                if (requestCode == 101) {
                    setAsRingtone();
                } else {
                    setAsNotificationSound();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.failed_set_rigntone_default_ringtone, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            // On the remote path onCreate never bound any views, so this branch must return before
            // the code below touches them.
            if ("com.galvolix.mp3cutter.ACTION_REMOTE_TRIM".equals(getIntent().getAction())) {
                // Pass the trim result back to the remote caller
                setResult(resultCode, intent);
                finish();
                return;
            }
            // A cancelled trim closes this screen, and a non-cancel result with no data counts as
            // a failed save. A missing EXTRA_FILE_KIND reads as 0, which is not 2, so the
            // ringtone/share menu opens.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (intent != null) {
                    Uri destFile = intent.getData();
                    int fileKind = intent.getIntExtra(AudioTrimActivity.EXTRA_FILE_KIND, 0);
                    handleTrimResult(destFile, fileKind);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_save_ringtone), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A remote request with no data Uri ends at once. Otherwise the trim screen starts with no
        // ad unit id, and onCreate returns before setContentView, so no bound view exists on this
        // path.
        if ("com.galvolix.mp3cutter.ACTION_REMOTE_TRIM".equals(intent.getAction())) {
            Uri audioUri = intent.getData();
            if (audioUri == null) {
                finish();
                return;
            }
            // Remote trim requests go straight to the trim screen
            Intent srcIntent = AudioTrimActivity.createIntentForUri(this, audioUri, null, true);
            startActivityForResult(srcIntent, 103);
            return;
        }

        setContentView(R.layout.activity_trim_done);
        ButterKnife.bind(this);
        mOptions.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Guards against taps before a trim result has arrived.
                if (sourceUri == null) return;
                showActionMenu();
            }
        });
        mMenu.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        mPlay.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (trimmedPath == null) return;
                MusicPlayerFragment.show(TrimDoneActivity.this, trimmedPath, true);
            }
        });
        Intent trimIntent = getIntent();
        Uri audioUri = trimIntent.getData();
        // The source audio must resolve to a file path; if it does not, the screen closes before
        // the trim screen is launched.
        String path = DisplayUtils.getFilePath(this, audioUri);

        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        // Initialised here, before the remove-ad bar and the ad decision below read the manager.
        PurchaseManager.init(this);
        updateRemoveAdView();
        if (PurchaseManager.getInstance(this).shouldShowAds()) {
            loadInterstitialAd();
            loadBannerAd();
        } else {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
        removeAdView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startPurchaseFlow();
            }
        });
        // Unlike the remote path, the normal path passes the app-open ad unit id to the trim
        // screen; its result returns under 103.
        Intent srcIntent = AudioTrimActivity.createIntentForPath(this, path, AdUnitIds.getAppOpenAdUnitId(), true);
        startActivityForResult(srcIntent, 103);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.release(this);
        // adView is null when no banner was ever loaded or after a purchase removed it.
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume keep the banner in step with the activity lifecycle and are skipped
        // when there is no banner.
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
