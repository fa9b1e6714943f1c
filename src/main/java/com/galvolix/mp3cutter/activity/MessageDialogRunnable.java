/*
 * Builds and shows AudioConverter's single message dialog. It first dismisses any dialog still
 * stored in the activity's dialog field, then stores the new one. Its OK button and dismiss
 * listener close the activity when finishOnDismiss is set.
 */
package com.galvolix.mp3cutter.activity;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.mp3cutter.R;

class MessageDialogRunnable implements Runnable {
    final AudioConverter converter;
    final String message;
    final boolean finishOnDismiss;

    MessageDialogRunnable(AudioConverter converter, String message, boolean finishOnDismiss) {
        this.converter = converter;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void run() {
        if (converter.dialog != null) {
            converter.dialog.dismiss();
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(converter, R.style.customAlert);
        builder.setMessage(message)
                .setPositiveButton(converter.getString(android.R.string.ok), new OkClickListener(this))
                .setCancelable(true);
        converter.dialog = builder.create();
        converter.dialog.setOnDismissListener(new DismissListener(this));
        // The dialog is still stored when the activity is finishing, but showing it is then
        // skipped.
        if (!converter.isFinishing()) {
            converter.dialog.show();
        }
    }
}
