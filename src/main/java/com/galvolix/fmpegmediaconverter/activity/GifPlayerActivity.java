/*
 * Plays a GIF whose absolute path arrives in the "ARG_GIF_FILE" extra set by start. onCreate
 * checks the path and starts a background thread that decodes the file in loadGif, which then
 * posts to the UI thread to show and start the drawable. If decoding fails, the file goes to an
 * external viewer and this activity closes. The gifReady flag is set only once the drawable is on
 * screen, and onStart and onStop rely on it before touching the drawable.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.BaseActivity;

import java.io.File;

import resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPlayerActivity extends BaseActivity {

    private GifImageView gifView;
    private ProgressBar progressBar;
    private GifDrawable gifDrawable;
    private File gifFile;
    private View playerContainer;
    private boolean gifReady = false;

    /**
     * Below API 24 a plain file URI is returned. From API 24 on, a content URI from the
     * FileProvider with authority "<package>.fileprovider" is returned, so that other apps can
     * read it through the granted URI permission. A null file gives a null URI.
     */
    private static Uri fileUri(Context context, File file) {
        if (file != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(file);
            } else {
                String packageName = context.getApplicationContext().getPackageName();
                return FileProvider.getUriForFile(context, packageName + ".fileprovider", file);
            }
        }
        return null;
    }

    private void loadGif() {
        // Cleared first so that onStart and onStop leave the drawable alone while a decode is in
        // progress.
        gifReady = false;
        try {
            // Falls back to an external viewer if the GIF can not be loaded.
            gifDrawable = new GifDrawable(gifFile);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy ran before the drawable existed, so it is recycled here.
                    if (isDestroyed()) {
                        gifDrawable.recycle();
                        return;
                    }
                    gifReady = true;
                    progressBar.setVisibility(View.INVISIBLE);
                    playerContainer.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setImageDrawable(gifDrawable);
                    gifDrawable.start();
                }
            });
        } catch (Throwable e) {
            // Throwable is caught so that errors are handled as well as exceptions. The file is
            // then offered to another app, and the activity finishes whether or not one can open
            // it.
            Intent intent = createViewIntent();
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // ignored - no app can open the file.
            }

            finish();
        }

    }

    /**
     * Opens the GIF player for the given file.
     *
     * @param context context to open the intent.
     * @param file    file to open.
     */
    public static void start(Context context, File file) {
        context.startActivity(
                new Intent(context, GifPlayerActivity.class)
                        .putExtra("ARG_GIF_FILE", file.getAbsolutePath())
        );
    }

    /**
     * Share the current GIF file on the screen.
     */
    private void shareGif() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri fileUri = fileUri(this, gifFile);
        share.setType("image/gif");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The new-task style flag makes the share target open apart from this player's task.
        share.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                : Intent.FLAG_ACTIVITY_NEW_TASK);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (share.resolveActivity(getPackageManager()) == null) {
            // Fall back to a generic image type.
            share.setType("image/*");
        }
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            showToast(getString(ResourceStrings.shareFailed));
        }
    }

    /**
     * Show a centered toast.
     */
    private void showToast(String messageToShow) {
        Toast toast = Toast.makeText(this, messageToShow, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        // No menu items.
        return true;
    }

    /**
     * Builds the external view intent with the same URI handling and type fallback as shareGif.
     * loadGif uses it when the GIF cannot be decoded.
     */
    public Intent createViewIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri = fileUri(this, gifFile);
        intent.setDataAndType(fileUri, "image/gif");
        if (intent.resolveActivity(getPackageManager()) == null) {
            // Fall back to a generic image type.
            intent.setDataAndType(fileUri, "image/*");
        }
        intent.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                : Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activityGifPlayer);

        gifView = findViewById(ResourceIds.gifView);
        progressBar = findViewById(ResourceIds.gifProgress);
        playerContainer = findViewById(ResourceIds.gifContainer);

        // GIF path.
        String gifFilePath = getIntent().getStringExtra("ARG_GIF_FILE");
        // An empty or missing path, or a file that does not exist, closes the activity with a
        // toast before any view state or thread is set up.
        if (TextUtils.isEmpty(gifFilePath)) {
            showToast(getString(ResourceStrings.invalidGifPath));
            finish();
            return;
        }

        if (!new File(gifFilePath).exists()) {
            showToast(getString(ResourceStrings.gifNotFound));
            finish();
            return;
        }

        setToolbarTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gifFile = new File(gifFilePath);

        findViewById(ResourceIds.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGif();
            }
        });

        // Load the GIF in the background.
        playerContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGif();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The drawable is null if decoding never finished, and loadGif then recycles it itself
        // when the activity is already destroyed.
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // gifReady guarantees gifDrawable is set. Playback resumes when the activity becomes
        // visible again and pauses in onStop.
        if (gifReady && !gifDrawable.isPlaying())
            gifDrawable.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gifReady && gifDrawable.isPlaying())
            gifDrawable.stop();
    }
}
