/*
 * Picks and saves part of an audio file. load() runs off the main thread: it turns the intent's
 * Uri into a readable path, copying content Uris to a cache file, probes it with ffmpeg and posts
 * the result to onLoaded. Marker drags, key steps and typed times all pass through setMarkerTime,
 * which clamps the time and redraws through updateViews. The preview plays with MediaPlayer and is
 * polled by previewWatch on the main handler. Saving asks for a name and kind, picks a free file
 * name and, on scoped storage, first makes a media store row that gives the path. It then runs
 * ffmpeg on a worker thread; onSaved either removes a failed output or scans it and returns it.
 */
package com.galvolix.audiocutter.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.widget.MarkerView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.dialog.TextChoiceDialog;
import app.dialog.TrimTimeDialogFragment;
import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.ffmpeg.FFmpegLocator;
import app.media.AppUtils;
import app.media.DebouncedClickListener;
import app.util.DeviceFlags;
import app.util.DisplayUtils;

/**
 * The audio cutter: two markers (or typed times) choose the part of the file to keep, the play
 * button previews it, and save cuts it with ffmpeg into the folder of the chosen kind (music,
 * alarm, notification, ringtone). The result's data is the saved file and its int extra
 * EXTRA_FILE_KIND the kind, 2 being notification.
 */
public class AudioTrimActivity extends base.BaseActivity implements MarkerView.MarkerListener {
    public static final String EXTRA_FILE_KIND = "EXTRA_FILE_KIND";
    /** How far one key press moves a marker. */
    private static final long STEP_MS = 100;
    /**
     * The index is the kind: 0 music, 1 alarms, 2 notifications, 3 ringtones. save, register and
     * the IS_* flags all use the same index.
     */
    private static final String[] KIND_DIRECTORIES = {Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_RINGTONES};

    /**
     * Runs on the main thread. Worker threads post their results here, and previewWatch polls
     * through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View track;
    private View selection;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView playButton;
    private View saveButton;

    private String sourcePath;
    private String title;
    private String extension;
    private long durationMs;
    /**
     * startMs and endMs stay within 0..durationMs. The end may come before the start, which
     * disables play and save.
     */
    private long startMs;
    private long endMs;
    /**
     * The touch x and the marker time when the press began; a drag is measured from them.
     */
    private float touchStartX;
    private long touchStartMs;
    /**
     * Non-null only while a preview plays; the play button toggles on it.
     */
    private MediaPlayer player;

    public static Intent createIntentForPath(Context context, String path, String adUnitId, boolean showAd) {
        // A path is wrapped as a file Uri, which load reads in place.
        return createIntentForUri(context, Uri.fromFile(new File(path)), adUnitId, showAd);
    }

    public static Intent createIntentForUri(Context context, Uri uri, String adUnitId, boolean showAd) {
        // adUnitId and showAd are not put in the intent; only the Uri travels.
        return new Intent(context, AudioTrimActivity.class).setData(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim);
        track = findViewById(R.id.trim_track);
        selection = findViewById(R.id.trim_selection);
        startMarker = findViewById(R.id.trim_start_marker);
        endMarker = findViewById(R.id.trim_end_marker);
        startTimeText = findViewById(R.id.trim_start_time);
        endTimeText = findViewById(R.id.trim_end_time);
        playButton = findViewById(R.id.trim_play);
        saveButton = findViewById(R.id.trim_save);
        startMarker.setListener(this);
        endMarker.setListener(this);
        startTimeText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                askTime(startMarker, startMs, R.string.trim_start);
            }
        });
        endTimeText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                askTime(endMarker, endMs, R.string.trim_end);
            }
        });
        playButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (player != null) stopPreview();
                else startPreview();
            }
        });
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                askNameAndKind();
            }
        });
        // The track has no width before layout, so marker positions are worked out again whenever
        // its layout changes.
        track.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                updateViews();
            }
        });
        // Before loading finishes, durationMs is 0, so both buttons stay disabled and no marker is
        // placed.
        updateViews();
        // A null Uri ends in onLoaded's failure toast.
        load(getIntent().getData());
    }

    /** Finds the source file (a content Uri is copied first, ffmpeg reads paths), then probes it. */
    private void load(final Uri uri) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                String name = null;
                if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    path = uri.getPath();
                    name = new File(path).getName();
                } else if (uri != null) {
                    name = DisplayUtils.queryName(context, uri);
                    // Every content Uri is copied to the same cache file, so each load overwrites
                    // the last copy.
                    File copy = new File(context.getCacheDir(), "trim_source");
                    if (DisplayUtils.copy(context, uri, copy)) path = copy.getPath();
                }
                // The probe runs on this worker thread; info is null when no path was found.
                final ClipInfo info = path == null ? null
                        : FFmpegLocator.getInstance(context).fillClipInfo(new ClipInfo(path));
                final String fileName = name;
                // Posted to the main thread, because onLoaded touches views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(info, fileName);
                    }
                });
            }
        }).start();
    }

    private void onLoaded(ClipInfo info, String fileName) {
        // The screen may have been closed while the probe ran.
        if (isFinishing()) return;
        // No path, no audio stream or no duration all end in a toast and close the screen.
        if (info == null || !info.hasAudio() || info.durationMs <= 0) {
            Toast.makeText(getApplicationContext(), R.string.trim_read_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sourcePath = info.path;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // "song.mp3" gives title "song" and ".mp3". A name with no dot, or only a leading one,
        // becomes the whole title with ".mp3" assumed. A null name leaves the title null.
        title = dot > 0 ? fileName.substring(0, dot) : fileName;
        extension = dot > 0 ? fileName.substring(dot) : ".mp3";
        ((TextView) findViewById(R.id.trim_file_name)).setText(fileName);
        durationMs = info.durationMs;
        startMs = 0;
        endMs = durationMs;
        updateViews();
    }

    /** Puts the marker at the time, kept within the file; the end may come before the start. */
    private void setMarkerTime(MarkerView marker, long ms) {
        // For example, with a 60000 ms file, -300 becomes 0 and 61000 becomes 60000.
        long time = Math.max(0, Math.min(durationMs, ms));
        if (marker == startMarker) startMs = time;
        else endMs = time;
        updateViews();
    }

    private long markerTime(MarkerView marker) {
        return marker == startMarker ? startMs : endMs;
    }

    /** Pixels of the track that a marker can travel. */
    private int trackRange() {
        // A marker's left edge moves from 0 to the track width minus the marker width. The minimum
        // of 1 keeps the divisions from being by zero before layout.
        return Math.max(1, track.getWidth() - startMarker.getWidth());
    }

    private void updateViews() {
        startTimeText.setText(AppUtils.formatDuration(startMs));
        endTimeText.setText(AppUtils.formatDuration(endMs));
        // Only a selection whose end comes after its start can be saved.
        saveButton.setEnabled(durationMs > 0 && endMs > startMs);
        playButton.setEnabled(durationMs > 0 && endMs > startMs);
        if (durationMs <= 0) return;
        // Time to pixels. For example, 15000 ms of 60000 on a 600 px range gives 150 px.
        float startX = startMs * trackRange() / (float) durationMs;
        float endX = endMs * trackRange() / (float) durationMs;
        startMarker.setTranslationX(startX);
        endMarker.setTranslationX(endX);
        // The selection starts at the centre of the earlier marker.
        selection.setTranslationX(Math.min(startX, endX) + startMarker.getWidth() / 2f);
        // With pivot 0, scaling stretches the view from its left edge to span the markers. For
        // example, markers at 150 and 450 with a 100 px view give scale 3.
        selection.setScaleX(Math.abs(endX - startX) / Math.max(1, selection.getWidth()));
        selection.setPivotX(0);
    }

    private void askTime(final MarkerView marker, long ms, int titleId) {
        if (durationMs <= 0) return;
        // The dialog answers with a Message whose arg1 is seconds, so typed times are whole
        // seconds; the current time is truncated to seconds.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setMarkerTime(marker, msg.arg1 * 1000L);
            }
        });
        TrimTimeDialogFragment.show(getSupportFragmentManager(), (int) (ms / 1000), getString(titleId), message);
    }

    private void startPreview() {
        if (endMs <= startMs) return;
        try {
            player = new MediaPlayer();
            player.setDataSource(sourcePath);
            player.prepare();
            // Playback starts at the selection's start.
            player.seekTo((int) startMs);
            player.start();
            playButton.setText(R.string.trim_stop);
            // Starts the polling that ends the preview.
            handler.post(previewWatch);
        } catch (IOException | RuntimeException e) {
            // Releases any player made before the failure and resets the button.
            stopPreview();
            Toast.makeText(getApplicationContext(), R.string.trim_play_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops the preview at the end of the selection. */
    private final Runnable previewWatch = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            // It stops when playback ends on its own or passes endMs. Polling every 50 ms lets the
            // preview run up to about that much past the end.
            if (!player.isPlaying() || player.getCurrentPosition() >= endMs) stopPreview();
            else handler.postDelayed(this, 50);
        }
    };

    private void stopPreview() {
        // Cancels any pending poll. This also works when nothing plays, as from onStop.
        handler.removeCallbacks(previewWatch);
        if (player != null) {
            player.release();
            player = null;
        }
        playButton.setText(R.string.trim_play);
    }

    private void askNameAndKind() {
        if (endMs <= startMs) return;
        // The preview is stopped before the dialog opens.
        stopPreview();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // obj holds the typed name, and arg1 the kind's index into KIND_DIRECTORIES.
                save(msg.obj.toString(), msg.arg1);
            }
        });
        new TextChoiceDialog(this, getResources(), title, message).show();
    }

    /** Cuts the selection into the kind's folder with ffmpeg, registers it and returns it. */
    private void save(String name, final int kind) {
        File dir = Environment.getExternalStoragePublicDirectory(KIND_DIRECTORIES[kind]);
        dir.mkdirs();
        // Characters not allowed in file names become '_', so "a/b?" becomes "a_b_".
        String baseName = name.trim().replaceAll("[/\\\\:*?\"<>|]", "_");
        File out = new File(dir, baseName + extension);
        // Takes the first free name: "tone.mp3", then "tone-1.mp3", "tone-2.mp3" and so on.
        for (int i = 1; out.exists(); i++) out = new File(dir, baseName + "-" + i + extension);
        final Uri mediaUri = register(out, kind);
        // With a media row, ffmpeg writes to the path in the row's DATA column; without one, to
        // the chosen file.
        final File output = mediaUri == null ? out : new File(DisplayUtils.getFilePath(this, mediaUri));
        output.getParentFile().mkdirs();
        // -ss and -to follow -i and are given in seconds. -vn drops any picture or video stream,
        // and the output's extension sets the format.
        final CommandList command = new CommandList.CommandBuilder()
                .addOption("-i", sourcePath)
                .addOption("-ss", seconds(startMs))
                .addOption("-to", seconds(endMs))
                .addFlag("-vn")
                .addOption("-metadata", "title=" + baseName)
                .addArg(output.getPath())
                .build();
        // Not cancelable, so the screen stays blocked while ffmpeg runs.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.trim_saving));
        progress.setCancelable(false);
        progress.show();
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int exitCode = FFmpegLocator.getInstance(context).runCommandChain(command, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // Success also needs a non-empty output file, not just exit code 0.
                        onSaved(exitCode == 0 && output.length() > 0, output, mediaUri, kind);
                    }
                });
            }
        }).start();
    }

    /**
     * With scoped storage the file gets its media store row first, which gives the path to write;
     * before, the file is written where chosen and scanned afterwards. Null when no row was made.
     */
    private Uri register(File file, int kind) {
        // Before scoped storage, no row is made; the caller then writes the chosen path and scans
        // it afterwards.
        if (!DeviceFlags.scopedStorage) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, KIND_DIRECTORIES[kind]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, DisplayUtils.getMimeType(file));
        // Exactly one IS_* flag is true, matching the kind's folder.
        values.put(MediaStore.Audio.Media.IS_MUSIC, kind == 0);
        values.put(MediaStore.Audio.Media.IS_ALARM, kind == 1);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == 2);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == 3);
        try {
            // A failed insert gives null, so saving falls back to the chosen path.
            return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void onSaved(boolean success, File output, Uri mediaUri, int kind) {
        if (!success) {
            // On failure the row and the partial file are both removed, so nothing half-written
            // stays listed.
            if (mediaUri != null) getContentResolver().delete(mediaUri, null, null);
            DisplayUtils.deleteFile(output.getPath());
            Toast.makeText(getApplicationContext(), R.string.trim_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaUri == null) {
            // Only a file without a media row needs scanning.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{output.getPath()}, null, null);
        }
        Uri saved = mediaUri != null ? mediaUri : Uri.fromFile(output);
        setResult(RESULT_OK, new Intent().setData(saved).putExtra(EXTRA_FILE_KIND, kind));
        finish();
    }

    private static String seconds(long ms) {
        // Locale.US keeps '.' as the decimal mark whatever the device's language; 1500 ms gives
        // "1.500".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the preview when the screen is hidden.
        stopPreview();
    }

    @Override
    public void onMarkerPressed(MarkerView marker, float x) {
        touchStartX = x;
        // Remembers where and when the drag began.
        touchStartMs = markerTime(marker);
    }

    @Override
    public void onMarkerDragged(MarkerView marker, float x) {
        // Pixel movement to time. For example, +60 px on a 600 px range of a 60000 ms file gives
        // +6000 ms.
        setMarkerTime(marker, touchStartMs + (long) ((x - touchStartX) * durationMs / trackRange()));
    }

    @Override
    public void onMarkerMovedLeft(MarkerView marker, int steps) {
        // Each key step is 100 ms, clamped by setMarkerTime.
        setMarkerTime(marker, markerTime(marker) - steps * STEP_MS);
    }

    @Override
    public void onMarkerMovedRight(MarkerView marker, int steps) {
        setMarkerTime(marker, markerTime(marker) + steps * STEP_MS);
    }

    @Override
    public void onMarkerReleased(MarkerView marker) {
    }

    @Override
    public void onMarkerSelected(MarkerView marker) {
    }

    @Override
    public void onMarkerFocused(MarkerView marker) {
    }

    @Override
    public void onMarkerRedraw() {
    }

    @Override
    public void onKeyReleased() {
    }
}
