/*
 * Finishes AudioConverter when its message dialog is dismissed, but only for messages created with
 * finishOnDismiss set, such as failed reads.
 */
package com.galvolix.mp3cutter.activity;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final MessageDialogRunnable runnable;

    DismissListener(MessageDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (runnable.finishOnDismiss) {
            runnable.converter.finish();
        }
    }
}
