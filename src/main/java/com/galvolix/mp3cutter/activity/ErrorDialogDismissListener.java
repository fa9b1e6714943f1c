/*
 * Finishes the Amplifier whenever the error dialog is dismissed, including by back press since the
 * dialog is cancelable, if finishOnDismiss is set.
 */
package com.galvolix.mp3cutter.activity;

import android.content.DialogInterface;

// Dismiss listener for error dialog
class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
final ErrorDialogRunnable runnable;

ErrorDialogDismissListener(ErrorDialogRunnable runnable) {
        this.runnable = runnable;
        }

@Override
public void onDismiss(DialogInterface dialog) {
        if (runnable.finishOnDismiss)
        runnable.amplifier.finish();
        }
        }
