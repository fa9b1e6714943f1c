/*
 * Builds and shows the error dialog on the thread that runs it, which showErrorDialog makes the UI
 * thread. The dialog is stored in amplifier.alertDialog so onDestroy can dismiss it. Both the OK
 * listener and the dismiss listener read finishOnDismiss to decide whether to close the activity.
 */
package com.galvolix.mp3cutter.activity;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.mp3cutter.R;

// Helper runnable to show error dialog
class ErrorDialogRunnable implements Runnable {
final Amplifier amplifier;
final String message;
final boolean finishOnDismiss;

ErrorDialogRunnable(Amplifier amplifier, String message, boolean finishOnDismiss) {
        this.amplifier = amplifier;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
        }

@Override
public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(amplifier, R.style.customAlert);
        builder.setMessage(message)
        .setPositiveButton(amplifier.getString(android.R.string.ok), new ErrorDialogClickListener(this))
        .setCancelable(true);
        amplifier.alertDialog = builder.create();
        amplifier.alertDialog.setOnDismissListener(new ErrorDialogDismissListener(this));
        // No dialog is shown once the activity is finishing, for example after an export has
        // called finish.
        if (!amplifier.isFinishing())
        amplifier.alertDialog.show();
        }
        }
