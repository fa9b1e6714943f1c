/*
 * Handles the dialog's OK button by finishing AudioConverter when finishOnDismiss is set; the
 * dialog then dismisses, so DismissListener runs too.
 */
package com.galvolix.mp3cutter.activity;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final MessageDialogRunnable runnable;

    OkClickListener(MessageDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (runnable.finishOnDismiss) {
            runnable.converter.finish();
        }
    }
}
