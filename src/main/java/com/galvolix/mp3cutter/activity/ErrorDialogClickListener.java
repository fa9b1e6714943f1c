/*
 * Finishes the Amplifier when the error dialog's OK button is pressed, but only if the dialog was
 * created with finishOnDismiss set.
 */
package com.galvolix.mp3cutter.activity;

import android.content.DialogInterface;

// Click listener for error dialog
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
final ErrorDialogRunnable runnable;

ErrorDialogClickListener(ErrorDialogRunnable runnable) {
        this.runnable = runnable;
        }

@Override
public void onClick(DialogInterface dialog, int which) {
        if (runnable.finishOnDismiss)
        runnable.amplifier.finish();
        }
        }
