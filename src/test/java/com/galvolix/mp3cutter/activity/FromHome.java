package com.galvolix.mp3cutter.activity;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.galvolix.mp3cutter.R;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The way in, as a user goes: launcher, splash, notification grant, home screen, then a tool's
 * entry opens the audio list. And the device's audio: media store rows with real files.
 */
public final class FromHome {
    /**
     * Only static helpers; no instances.
     */
    private FromHome() {
    }

    /** Launcher → home; the home screen's tool entry is tapped and the audio list opens. */
    public static RingtoneSelect openList(int toolId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the device's shared storage is there (Robolectric starts with none)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash asks for the notification grant with a request for a result. Only after that
        // result is relayed does it start the home screen.
        Intent permission = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity grant = Robolectric.buildActivity(PostNotificationGrantPermissionActivity.class, permission).setup().get();
        shadowOf(splash).receiveResult(permission, shadowOf(grant).getResultCode(), null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        home.findViewById(toolId).performClick();
        return startList(shadowOf(home).getNextStartedActivity());
    }

    /** The audio list started with the intent, once it has loaded. */
    public static RingtoneSelect startList(Intent intent) throws Exception {
        RingtoneSelect list = Robolectric.buildActivity(RingtoneSelect.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.music_list);
        // Waiting stops on either outcome, so an empty store ends the wait as soon as the empty
        // view shows.
        waitFor(() -> rows.getAdapter().getCount() > 0 || list.findViewById(R.id.no_data).isShown());
        return list;
    }

    /** The row showing the title, as the list lays it out. */
    public static View row(RingtoneSelect list, String title) {
        ListView rows = list.findViewById(R.id.music_list);
        // Creates the row views; only laid-out rows are searched.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Exact, case-sensitive title match; the first matching row wins.
            if (title.equals(((TextView) row.findViewById(R.id.row_title)).getText().toString())) return row;
        }
        throw new AssertionError(title + " not listed");
    }

    /** The search field in the view's tree. */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        // Depth-first: the first search field found is returned, and a view with no children ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A sine of the given seconds, saved as Music/name with its media store row. */
    public static File addAudio(String name, String title, int seconds) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        row.put(MediaStore.Audio.Media.TITLE, title);
        // In milliseconds, matching the length of the file made below: 3 s gives 3000.
        row.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // The file's path is read back from the row, so the file is made where the store points.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return make(new File(c.getString(0)), "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
        }
    }
}
