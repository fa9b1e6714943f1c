package com.ipaulpro.afilechooser.utils;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.Collections;

/**
 * Deletes a media file: its media store row and the file. Where the app doesn't own the file, the
 * system's delete request asks the user first. The registered callback then gets a message whose
 * what is RESULT_OK or RESULT_CANCELED and whose obj is the path.
 */
public class DeleteFileActivity extends Activity {
    private static final String EXTRA_PATH = "path";
    private static final int REQUEST_DELETE = 1;
    /**
     * This is shared by every instance; each setCallback replaces the previous one.
     */
    private static Callback callback;

    public static void setCallback(Callback deleteCallback) {
        callback = deleteCallback;
    }

    public static void delete(Activity activity, String path) {
        activity.startActivity(new Intent(activity, DeleteFileActivity.class).putExtra(EXTRA_PATH, path));
    }

    private String path;
    private Uri mediaUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(EXTRA_PATH);
        // The row is looked up before any delete, because the system delete request on Android 11+
        // is built from its uri.
        mediaUri = findMediaUri(path);
        try {
            if (mediaUri != null) getContentResolver().delete(mediaUri, null, null);
            // Success is judged by whether the file is gone, not by the return values of the
            // deletes.
            new File(path).delete();
            done(!new File(path).exists());
        } catch (SecurityException e) {
            // A SecurityException from either delete asks the user instead of failing.
            askUser(e);
        }
    }

    private Uri findMediaUri(String filePath) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The row is matched by its DATA path in the audio collection only. A file with no row
        // there gives null.
        try (Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null)) {
            return cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(collection, cursor.getLong(0)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The file belongs to another app: the system asks the user to allow the delete. */
    private void askUser(SecurityException e) {
        IntentSender request = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            request = MediaStore.createDeleteRequest(getContentResolver(), Collections.singletonList(mediaUri)).getIntentSender();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
            request = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
        }
        if (request == null) {
            done(false);
            return;
        }
        try {
            startIntentSenderForResult(request, REQUEST_DELETE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException ex) {
            done(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DELETE) return;
        // Android 11's request deletes on its own; Android 10's grants the delete to retry.
        if (resultCode == RESULT_OK && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getContentResolver().delete(mediaUri, null, null);
            new File(path).delete();
        }
        // Canceling the system request reports RESULT_CANCELED.
        done(resultCode == RESULT_OK);
    }

    /**
     * Finishes the activity every time. When no callback is set, the outcome is dropped.
     */
    private void done(boolean deleted) {
        if (callback != null) {
            Message message = Message.obtain();
            message.what = deleted ? RESULT_OK : RESULT_CANCELED;
            message.obj = path;
            callback.onDeleted(message);
        }
        finish();
    }

    public interface Callback {
        void onDeleted(Message message);
    }
}
