/*
 * Shows a prompt asking to allow notifications and returns RESULT_OK to the caller once
 * notifications are enabled, or RESULT_CANCELED if the user declines. onCreate finishes at once
 * when the device flag says no runtime permission is needed or notifications are already on;
 * otherwise it shows a dialog that can't be cancelled. A grant is picked up in onResume, which
 * runs again after the system permission prompt closes, and in onActivityResult. The dialog is
 * kept in a field so onDestroy can dismiss it.
 */
package com.galvolix.mp3cutter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import app.media2.DebouncedClickListener;

import com.galvolix.mp3cutter.R;

import app.util.DeviceFlags;

/**
 * Permission only activity
 * used for asking post notification permission
 */
public class PostNotificationGrantPermissionActivity extends AppCompatActivity {
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window means only the dialog appears over the calling screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!DeviceFlags.requiresNotificationPermission || hasPermission()) continueAction();
        else showDialog();
    }

    @SuppressLint("NewApi")
    private void requestPermission() {
        ActivityCompat.requestPermissions(PostNotificationGrantPermissionActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
    }

    private boolean hasPermission() {
        // This checks whether notifications are enabled at all, not the permission alone. A user
        // who turned notifications off in settings still counts as not granted.
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    private void continueAction() {
        setResult(RESULT_OK);
        finish();
    }

    private void showDialog() {
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.grant_post_notification_perm_title)
                .setMessage(R.string.grant_post_notification_perm_msg)
                .setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        // The positive button's listener is replaced after the dialog is shown. A tap then
        // requests the permission and leaves the dialog open, whereas the builder's listener would
        // close it. The debounce stops repeated taps from firing repeated requests.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        requestPermission();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && hasPermission()) continueAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs each time the activity comes back to the front, including after the system
        // permission prompt closes, so a grant made there finishes with RESULT_OK.
        if (!isFinishing() && hasPermission()) continueAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be up when a grant finishes the activity.
        if (dialog != null) dialog.dismiss();
    }
}
