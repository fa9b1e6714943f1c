/*
 * Shows the screen that follows a saved cut and offers what to do with the file. onCreate reads
 * the file path from the launching intent's data string and resolves it to a media Uri through
 * RingtoneUtils, finishing if either is null. Otherwise it reads the "file_kind" extra and opens
 * the options flow at once: kind 2 gets a yes/no prompt for the default notification, and other
 * kinds get an OptionsDialog whose pressed button returns through a Handler message. Setting a
 * default needs the write-settings grant; when it is missing, showAlert offers the system screen
 * (request 101), and onActivityResult retries for the same fileKind. The native ad view loads only
 * when a network is connected and follows the activity's pause, resume and destroy.
 */
package com.galvolix.mp3cutter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.dialog.OptionsDialog;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

import app.media.AdLoader;
import app.media.AppUtils;
import app.media.RingtoneUtils;
import app.res2.MusicPlayerFragment;

public class DoneActivity extends AppCompatActivity {

    @BindView(R.id.nativeAdView)
    NativeExpressAdView mNativeAdView;
    @BindView(R.id.menu)
    TextView mMenu;
    @BindView(R.id.options)
    TextView mOptions;
    @BindView(R.id.play)
    TextView mPlay;

    int fileKind;
    String filePath;
    Uri ringtoneUri;
    private AlertDialog settingsDialog;

    /**
     * Returns false when getActiveNetworkInfo yields null, meaning no active network, as well as
     * when a network exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isConnected());
    }

    private void showOptionsDialog() {
        // Notifications only get the "set as default notification" prompt
        if (this.fileKind == 2) {
            // Not cancelable, so the user must answer yes or no.
            new AlertDialog.Builder(this).setTitle(R.string.alert_title_success).setMessage(R.string.set_default_notification).setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Like the default ringtone, this needs the WRITE_SETTINGS grant on API 23+.
                    if (DoneActivity.this.canWriteSettings()) {
                        DoneActivity.this.setAsNotification();
                    } else {
                        DoneActivity.this.showAlert(DoneActivity.this.getString(R.string.msg_you_need_write_notification_settings));
                    }
                }
            }).setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).setCancelable(false).show();
        } else {
            // The no-argument Handler binds to the looper of the thread that calls this, which is
            // the UI thread here. The message obtained from it is what the dialog delivers back.
            new OptionsDialog(this, Message.obtain(new Handler() {
                public void handleMessage(Message msg) {
                    // arg1 carries the id of the button chosen in the options dialog
                    switch (msg.arg1) {
                        case R.id.button_choose_contact:
                            DoneActivity.this.openContactChooser();
                            return;
                        case R.id.button_make_default:
                            if (DoneActivity.this.canWriteSettings()) {
                                DoneActivity.this.setAsRingtone();
                                return;
                            } else {
                                DoneActivity.this.showAlert(DoneActivity.this.getString(R.string.msg_you_need_wrtite_settings));
                                return;
                            }
                        case R.id.button_share:
                            // Shares the saved file through a chooser; if AppUtils returns null,
                            // nothing is launched. The case then falls through to default, which
                            // only returns.
                            Intent intent = AppUtils.createShareIntent(new File(DoneActivity.this.filePath), DoneActivity.this);
                            if (intent != null) {
                                DoneActivity.this.startActivity(Intent.createChooser(intent, "Select app to share with"));
                            }
                        default:
                            return;
                    }
                }
            })).show();
        }
    }

    /**
     * Writes ringtoneUri as the system default ringtone. Callers check canWriteSettings first,
     * because on API 23+ the write needs that grant.
     */
    private void setAsRingtone() {
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, this.ringtoneUri);
        Toast.makeText(getApplicationContext(), R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same write as setAsRingtone but for the notification type, and it shows no toast afterwards.
     */
    private void setAsNotification() {
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, this.ringtoneUri);
    }

    /**
     * Passes the media Uri as data with ACTION_EDIT. Request code 2 gets no branch in
     * onActivityResult, and any exception from the launch is caught and ignored.
     */
    private void openContactChooser() {
        try {
            Intent intent = new Intent(this, ChooseContactActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.setData(this.ringtoneUri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is kept in settingsDialog so that a previous one is dismissed first and only one
     * is ever open.
     */
    public void showAlert(String message) {
        // Dismisses an earlier alert that is still showing, then builds the new one.
        if (this.settingsDialog != null) {
            this.settingsDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Continue closes the alert and opens the grant screen, whose result returns as request
        // 101. Cancel only closes the alert.
        builder.setMessage(message).setPositiveButton(getString(R.string.continueText), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DoneActivity.this.requestWriteSettings();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        this.settingsDialog = builder.create();
        this.settingsDialog.setCancelable(false);
        this.settingsDialog.show();
    }

    @Override
    public void finish() {
        // The back key and the menu button both route here, so every exit plays the slide
        // animation.
        super.finish();
        overridePendingTransition(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
    }

    public boolean canWriteSettings() {
        // Before API 23 there is no runtime grant to check, so write access counts as available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    public void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The "package:" Uri makes the system page open on this app's own write-settings toggle.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 101);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: returning from the write-settings permission screen
        if (requestCode == 101) {
            // Checks the grant directly rather than resultCode. When it is now granted, the
            // default is set without asking the user again.
            if (canWriteSettings()) {
                // Repeats the choice for the same file kind: 2 sets the notification sound and any
                // other value sets the ringtone.
                if (fileKind == 2) {
                    setAsNotification();
                } else {
                    setAsRingtone();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.failed_set_rigntone_default_ringtone, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);
        ButterKnife.bind(this);

        mOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The options button does nothing until onCreate has resolved ringtoneUri.
                if (DoneActivity.this.ringtoneUri != null) {
                    DoneActivity.this.showOptionsDialog();
                }
            }
        });

        mMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DoneActivity.this.finish();
            }
        });

        mPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DoneActivity.this.filePath != null) {
                    // The player receives the raw path string rather than the media Uri.
                    MusicPlayerFragment.show(DoneActivity.this, DoneActivity.this.filePath, false);
                }
            }
        });

        // The ad is requested only when connected. The lifecycle methods below still pause, resume
        // and destroy the view either way.
        if (isNetworkAvailable())
            AdLoader.loadBannerAd(mNativeAdView, null);

        // A missing path, or one that RingtoneUtils cannot map to a media Uri, closes the screen
        // before any dialog appears.
        filePath = getIntent().getDataString();
        if (filePath == null) {
            finish();
        } else {
            ringtoneUri = RingtoneUtils.getMediaUri(this, filePath);
            if (ringtoneUri == null) {
                finish();
            } else {
                // Defaults to 0 when the extra is absent, which takes the OptionsDialog branch
                // rather than the notification prompt.
                fileKind = getIntent().getIntExtra("file_kind", 0);
                // Fires the options listener programmatically, so the dialog opens as soon as the
                // screen is created.
                mOptions.callOnClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNativeAdView != null) {
            mNativeAdView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNativeAdView != null) {
            mNativeAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNativeAdView != null) {
            mNativeAdView.resume();
        }

    }
}
