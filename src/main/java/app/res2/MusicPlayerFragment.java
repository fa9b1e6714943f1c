/*
 * Plays one local audio file in a small dialog fragment and hands the file to another app when it
 * cannot play it. The static show entry turns a path into a file Uri, can first offer an external
 * chooser, and otherwise adds a fresh fragment in place of any earlier one under the same tag. The
 * lifecycle drives the player: onCreate resolves the path, onActivityCreated fills the track
 * details from MediaStore (asking for storage permission if needed) and creates the MediaPlayer,
 * the first onResume starts playback, and onPause, completion and onDestroy pause or release it.
 * Audio focus state, a Handler-driven progress loop and the seek bar are shared by these paths.
 * Any failure to create or run the player leads to an error alert offering to open the file
 * elsewhere.
 */
package app.res2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;

import app.util.DeviceFlags;
import app.util.DisplayUtils;

import java.io.File;
import java.util.Locale;

public class MusicPlayerFragment
        extends DialogFragment
        implements MediaPlayer.OnCompletionListener {

    /**
     * Argument keys for the file Uri and optional title, and the fragment tag used to find and
     * replace a showing player.
     */
    private static final String ARG_FILE_URI = "ARG_FILE_URI";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String TAG_PLAYER = "MusicPlayer";

    /**
     * MediaStore base Uri to which an album id is appended to address its artwork.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Sentinel meaning focus is not held; it differs from AUDIOFOCUS_REQUEST_GRANTED, so
     * startPlayback requests focus again.
     */
    private static final int AUDIO_FOCUS_NONE = -1;
    private static final int READ_STORAGE_REQUEST = 1;

    private Context attachedContext;
    private String filePath;
    private String trackTitle;

    private FrameLayout controlsLayout;
    private ImageView albumArtView;
    private TextView titleText;
    private TextView artistText;
    private ImageView playPauseImage;
    private AppCompatSeekBar seekBar;
    private TextView elapsedTimeText;

    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private AlertDialog openWithDialog;

    /**
     * Holds the last requestAudioFocus result, or AUDIO_FOCUS_NONE after focus is abandoned or
     * lost for good.
     */
    private int audioFocusState = AUDIO_FOCUS_NONE;
    /**
     * Lets playback start automatically on the first onResume only; later resumes leave the player
     * paused.
     */
    private boolean firstResume = true;

    /**
     * The no-argument Handler binds to the constructing thread's looper, so progressUpdater runs
     * on that thread.
     */
    final private android.os.Handler handler = new android.os.Handler();
    final private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // A transient loss keeps audioFocusState as granted, so the later GAIN resumes
                    // through startPlayback(false) without a new request.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            startPlayback(false);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss means focus is no longer held, so the next start
                            // requests it again.
                            audioFocusState = AUDIO_FOCUS_NONE;
                        // Both transient losses, and the permanent loss falling through from
                        // above, pause without abandoning focus.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            pausePlayback(false);
                            break;
                    }
                }
            };

    /**
     * Reposts itself every 100 ms while playing; pausePlayback and the start of a seek-bar drag
     * remove it.
     */
    final private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            updateTimeLabel();
            // Each pass schedules the next, so a single removeCallbacks stops the loop.
            handler.postDelayed(progressUpdater, 100);
        }
    };

    /**
     * A single reused buffer: formatTime clears it before each format, and both are created in
     * onActivityCreated before the progress loop can run.
     */
    private StringBuilder formatBuilder;
    private java.util.Formatter timeFormatter;

    final private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser check keeps the updater's own setProgress calls from seeking the player
            // back to the position it just reported.
            if (mediaPlayer != null && fromUser) {
                mediaPlayer.seekTo(progress);
                updateTimeLabel();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the updater during a drag so it does not move the thumb away from the user's
            // finger.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The loop restarts only while playing, so a paused player's bar stays where it was
            // dropped.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.post(progressUpdater);
            }
        }
    };


    /**
     * Dismisses and removes the fragment found under TAG_PLAYER, so at most one player from this
     * entry point stays added.
     */
    private static void removeExistingPlayer(FragmentManager fragmentManager) {
        final Fragment f = fragmentManager.findFragmentByTag(TAG_PLAYER);
        if (f != null) {
            ((DialogFragment) f).dismiss();
            fragmentManager.beginTransaction().remove(f).commit();
        }
    }

    /**
     * For example, album id 42 gives the album-art base Uri followed by "/42".
     */
    private Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * Scales dp by densityDpi / 160. At 480 dpi, 114 dp becomes 114 * 3 = 342 px. The float cast
     * keeps fractions, so 240 dpi gives a factor of 1.5.
     */
    private static float dpToPx(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private static Intent createOpenFileIntent(Context context, String path) {
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        final File f = new File(path);

        final Uri uri = DisplayUtils.getFileUri(f, context);
        i.setDataAndType(uri, "audio/*");
        if (i.resolveActivity(context.getPackageManager()) == null) {
            i.setDataAndType(DisplayUtils.getFileUri(f, context), "*/*");
        }
        // Requests a new document on Lollipop and later, and a new task before that, so the viewer
        // can start from a non-activity context.
        i.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                : Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the file Uri.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }

    private void keepScreenOn() {
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * force=true comes from a user tap and starts playback even if focus is denied. Automatic
     * starts (first resume, focus gain) pass false and start only with granted focus.
     */
    private void startPlayback(boolean force) {
        if (mediaPlayer == null) {
            return;
        }
        keepScreenOn();

        // Focus is requested only when not already held, which avoids repeated requests on every
        // start.
        if (audioFocusState != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || force) {
            mediaPlayer.start();
            playPauseImage.setImageResource(DrawableIds.iconPause);
            handler.post(progressUpdater);
        }
    }

    /**
     * abandonFocus is false only from the focus listener, so the system can still hand focus back.
     * User pause, onPause, completion and release pass true.
     */
    private void pausePlayback(boolean abandonFocus) {
        // Focus is reset before the null check so that release and repeated calls still drop it
        // after the player is gone.
        if (abandonFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusState = AUDIO_FOCUS_NONE;
        }

        if (mediaPlayer == null) {
            return;
        }
        clearKeepScreenOn();

        mediaPlayer.pause();
        playPauseImage.setImageResource(DrawableIds.iconPlay);
        // Stops the progress loop, which reads mediaPlayer on every pass.
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * The click handler on the controls container calls this. A user start passes force=true and
     * user pauses abandon focus.
     */
    private void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            pausePlayback(true);
        } else {
            startPlayback(true);
        }
    }

    /**
     * Pausing first removes the progress callbacks that dereference mediaPlayer before it is
     * nulled. A second call, such as onDestroy after stopAndShowError, only abandons focus again.
     */
    private void releasePlayer() {
        pausePlayback(true);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the seek bar rather than the player, so the label follows the thumb during a drag.
     */
    private void updateTimeLabel() {
        final int position = seekBar.getProgress();
        final String posText = formatTime(position);
        elapsedTimeText.setText(posText);
    }

    /**
     * A null activity is rejected. With forceOpenWith, a chooser is launched and null returned; if
     * no app can take it, the in-app player opens instead. Otherwise the earlier player is removed
     * and the new one is committed with state loss allowed.
     */
    private static MusicPlayerFragment showPlayerFragment(AppCompatActivity activity, Uri uri, String title, boolean forceOpenWith) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }

        if (forceOpenWith) {
            final Intent shareIntent = createOpenFileIntent(activity, DisplayUtils.getFilePath(activity, uri));
            try {
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(StringIds.shareChooserTitle)));
                return null;
            } catch (ActivityNotFoundException ex) {
                // Ignore and open integrated app below
            }
        }

        final MusicPlayerFragment f = new MusicPlayerFragment();
        f.setAttachedContext(activity);
        final Bundle args = new Bundle();
        args.putParcelable(ARG_FILE_URI, uri);
        args.putString(ARG_TITLE, title);
        f.setArguments(args);
        f.setStyle(STYLE_NO_TITLE, StyleIds.dialogStyle);
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        removeExistingPlayer(fragmentManager);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(f, TAG_PLAYER);
        transaction.commitAllowingStateLoss();
        return f;
    }

    /**
     * A null path becomes a null Uri; onCreate then rejects an empty resolved path.
     */
    public static MusicPlayerFragment show(AppCompatActivity activity, String path, boolean forceOpenWith) {
        return showPlayerFragment(activity, path == null ? null : Uri.fromFile(new File(path)), null, forceOpenWith);
    }

    /**
     * requireArguments fails if the fragment was created without the bundle that
     * showPlayerFragment sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = requireArguments();
        final Uri uri = args.getParcelable(ARG_FILE_URI);
        filePath = DisplayUtils.getFilePath(requireActivity(), uri);
        trackTitle = args.getString(ARG_TITLE);
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("file uri should not be null");
        }
    }

    /**
     * Binds the views and the AudioManager. A tap anywhere on the controls container toggles
     * playback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.playerLayout, container, false);

        albumArtView = v.findViewById(ViewIds.albumArtView);
        titleText = v.findViewById(ViewIds.titleView);
        artistText = v.findViewById(ViewIds.artistView);

        controlsLayout = v.findViewById(ViewIds.controlsContainer);
        playPauseImage = v.findViewById(ViewIds.playPauseButton);
        seekBar = v.findViewById(ViewIds.progressBar);
        elapsedTimeText = v.findViewById(ViewIds.elapsedTimeView);

        audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);

        seekBar.setOnSeekBarChangeListener(seekListener);
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        return v;
    }

    /**
     * Resets firstResume so the next onResume starts playback. The US locale keeps the time digits
     * the same in every locale.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firstResume = true;

        formatBuilder = new StringBuilder();
        timeFormatter = new java.util.Formatter(formatBuilder, Locale.US);

        loadTrackInfo();
    }

    /**
     * Sizes the dialog window to full width and 114 dp of height on every resume, creating layout
     * params if the window has none.
     */
    @Override
    public void onResume() {
        final Dialog dlg = getDialog();
        if (dlg != null) {
            final Window window = dlg.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                int height = (int) dpToPx(114, requireActivity());
                if (lp == null) {
                    lp = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height);
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = height;
                }
                window.setAttributes(lp);
            }
        }

        // Only the first resume auto-starts; after onPause has paused, playback resumes only on a
        // user tap.
        if (firstResume) {
            startPlayback(false);
            firstResume = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Pauses and drops focus whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback(true);
    }

    /**
     * Looping is off, so this runs at the end of the track: it resets the icon to play, stops the
     * progress loop and abandons focus.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        pausePlayback(true);
    }

    /**
     * Releases the player and then shows the alert offering another app.
     */
    private void stopAndShowError() {
        releasePlayer();
        showOpenWithDialog();
    }

    /**
     * MediaPlayer.create returns null when the file cannot be prepared, which sends control to the
     * error alert. The seek bar's maximum is the duration in ms, the same unit as
     * getCurrentPosition.
     */
    private void preparePlayer(String path) {
        mediaPlayer = MediaPlayer.create(requireActivity(), path == null ? Uri.parse("") : Uri.fromFile(new File(path)));
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setLooping(false);
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAndShowError();
                    // Returning true marks the error handled, so the completion listener is not
                    // called as well.
                    return true;
                }
            });
        } else {
            stopAndShowError();
        }
    }

    /**
     * Shows the argument title, or the file name, with placeholder art first. With permission, it
     * overwrites these from the MediaStore row whose DATA equals the path. Without permission, a
     * request is launched and onActivityResult calls this again.
     */
    private void loadTrackInfo() {
        String title;

        if (TextUtils.isEmpty(trackTitle)) {
            title = DisplayUtils.getFileName(filePath);
        } else {
            title = trackTitle;
        }

        titleText.setText(title);
        albumArtView.setImageResource(DrawableIds.iconAlbumPlaceholder);
        artistText.setText(null);

        // The player is prepared even when the permission still has to be requested, and only
        // once, so the reload after the grant keeps it
        boolean playerInitialized = true;

        if (checkStoragePermission()) {
            Cursor cursor = null;
            final ContentResolver contentResolver = requireActivity().getContentResolver();
            try {
                final String[] neededColumns = new String[] {
                        MediaStore.Audio.AudioColumns.DATA,            // 0
                        MediaStore.Audio.AudioColumns.TITLE,           // 1
                        MediaStore.Audio.AudioColumns.ARTIST,          // 2
                        MediaStore.Audio.AudioColumns.ALBUM_ID,        // 3
                };

                final String selection = MediaStore.Audio.AudioColumns.DATA + "=?";
                final Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
                cursor = contentResolver.query(baseUri,
                        neededColumns,
                        selection,
                        new String[]{filePath},
                        null);

                // Column indexes follow the projection order: 1 is the title, 2 the artist and 3
                // the album id.
                if (cursor != null && cursor.moveToFirst()) {
                    final String loadedTitle = cursor.getString(1);
                    final String artist = cursor.getString(2);
                    final long albumId = cursor.getLong(3);

                    final Uri aaUri = getAlbumArtUri(albumId);
                    // The placeholder shows while the art loads and stays if loading fails; the
                    // disk cache is skipped for this image.
                    Glide
                            .with(requireActivity())
                            .load(aaUri)
                            .placeholder(DrawableIds.iconAlbumPlaceholder)
                            .error(DrawableIds.iconAlbumPlaceholder)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(albumArtView);

                    titleText.setText(loadedTitle);
                    // A literal "<unknown>" artist is shown as a blank line.
                    artistText.setText("<unknown>".equals(artist) ? null : artist);
                } else if (TextUtils.isEmpty(filePath)) {
                    stopAndShowError();
                    playerInitialized = false;
                }
            } catch (Exception ex) {
                if (TextUtils.isEmpty(filePath)) {
                    stopAndShowError();
                    playerInitialized = false;
                }
            } finally {
                // The close sits in its own try, so a failure there does not escape loadTrackInfo.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    // nothing to do
                }
            }
        }

        // The null check keeps the reload after a permission grant from creating a second player.
        if (playerInitialized && mediaPlayer == null) {
            preparePlayer(filePath);
        }
    }

    /**
     * Works in whole seconds. 3,725,000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown
     * as "1:02:05". 65,000 ms shows as "01:05". setLength(0) clears the text the shared Formatter
     * wrote last time.
     */
    private String formatTime(int stamp) {
        final int seconds = (stamp / 1000) % 60;
        final int minutes = ((stamp / 1000) / 60) % 60;
        final int hours = (stamp / 1000) / 3600;
        formatBuilder.setLength(0);
        return hours > 0
                ? timeFormatter.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void dismiss() {
        // Dismissal runs only while the fragment is added.
        if (isAdded()) {
            super.dismiss();
        }
    }

    /**
     * Called from the permission result, the error alert's dismiss listener and
     * showOpenWithDialog. Calls made after the fragment is already removed do nothing, and
     * exceptions are swallowed.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            try {
                super.dismissAllowingStateLoss();
            } catch (Throwable ex) {
                // Ignore exceptions here
            }
        }
    }

    /**
     * RESULT_OK from the permission activity reloads the track details, now with MediaStore
     * access; any other result closes the player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READ_STORAGE_REQUEST) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                loadTrackInfo();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Builds the alert on the activity rather than the fragment. OK opens a chooser through
     * attachedContext, but only if some app resolves the intent; closing the alert dismisses the
     * fragment.
     */
    private void showOpenWithDialog() {
        try {
            final PackageManager pm = requireActivity().getPackageManager();
            final Intent sharingIntent = createOpenFileIntent(requireActivity(), filePath);

            // Clears the old alert's dismiss listener before dismissing it, so replacing the alert
            // does not fire that listener.
            if (openWithDialog != null) {
                openWithDialog.setOnDismissListener(null);
                openWithDialog.dismiss();
            }
            openWithDialog = new AlertDialog.Builder(requireActivity(), StyleIds.dialogStyle)
                    .setMessage(getString(StringIds.errorMessage))
                    .setTitle(null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (sharingIntent != null && attachedContext != null && sharingIntent.resolveActivity(pm) != null) {
                                attachedContext.startActivity(Intent.createChooser(sharingIntent, attachedContext.getString(StringIds.shareChooserTitle)));
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();

            openWithDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissAllowingStateLoss();
                }
            });
            openWithDialog.show();
        } catch (Throwable ignored) {
            if (attachedContext != null) {
                Toast.makeText(attachedContext.getApplicationContext(), attachedContext.getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
            }
        } finally {
            // Runs on every path, so the fragment is dismissed whether the alert or the toast was
            // shown.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Returns true when the device flag says no permission is needed or the permissions are
     * already held. Otherwise it launches the request activity and returns false; the answer
     * arrives in onActivityResult under READ_STORAGE_REQUEST.
     */
    private boolean checkStoragePermission() {
        if (!DeviceFlags.requiresStoragePermission || PermissionsRequestActivity.hasRequiredPermissions(requireActivity())) {
            return true;
        }

        PermissionsRequestActivity.startForRequiredPermissionsFromFragment(this, new String[]{
                getString(StringIds.permissionReadStorage),
                getString(StringIds.permissionWriteStorage),
        }, READ_STORAGE_REQUEST);

        return false;
    }

    /**
     * Only showPlayerFragment sets this plain field, so the code that uses it checks for null
     * first.
     */
    private void setAttachedContext(Context ctx) {
        attachedContext = ctx;
    }

}
