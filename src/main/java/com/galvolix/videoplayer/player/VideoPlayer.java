package com.galvolix.videoplayer.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import app.media2.MediaUtils;

/**
 * Opens a video output. The app has no built-in video player, so the video goes to the apps that
 * view video, with or without forceOpenWith.
 */
public final class VideoPlayer {

    private VideoPlayer() {
    }

    /**
     * If no installed app can view the intent, this returns without opening anything.
     */
    public static void play(Activity activity, String path, String title, boolean forceOpenWith) {
        try {
            activity.startActivity(MediaUtils.createViewIntent(activity, path));
        } catch (ActivityNotFoundException ignored) {
            // no app on the device plays video
        }
    }
}
