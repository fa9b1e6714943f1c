/*
 * Probes each path with FFmpeg on a background thread and reports through the main-looper Handler.
 * Collected clips go to ScanResultPoster; any Throwable posts onFailure instead. After either
 * outcome, the progress dialog from MediaScanHelper is dismissed unless the activity is finishing.
 */
package app.media2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.FFmpegLocator;

import java.util.List;

class ScanWorker implements Runnable
{
    final String[]                            paths;
    final List<ClipInfo>                      results;
    final Handler                             handler;
    final MediaScanHelper.ScanCallback        callback;
    final ProgressDialog                      dialog;
    final int                                 count;
    final Activity                            activity;

    ScanWorker(Activity activity, int count, String[] paths, List<ClipInfo> results, Handler handler, MediaScanHelper.ScanCallback callback, ProgressDialog dialog)
    {
        this.activity = activity;
        this.count = count;
        this.paths = paths;
        this.results = results;
        this.handler = handler;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        try
        {
            FFmpegLocator locator = FFmpegLocator.getInstance(activity);
            ClipInfo clipInfo;

            for (int i = 0; i < count; i++)
            {
                clipInfo = new ClipInfo(paths[i]);

                locator.fillClipInfo(clipInfo);

                // A clip is kept only if it has a video or audio stream and a positive duration,
                // so a clip with zero duration is dropped even when it has streams.
                if ((clipInfo.hasVideo() || clipInfo.hasAudio()) && clipInfo.durationMs > 0)
                    results.add(clipInfo);
            }

            // With no usable clip, one ClipInfo made from an empty path is added, so onSuccess
            // never gets an empty array.
            if (results.isEmpty())
                results.add(new ClipInfo(""));

            handler.post(new ScanResultPoster(this));
        }
        catch (Throwable t)
        {
            // The finally block still dismisses the dialog if posting the failure throws. The
            // return then skips the dismissal below.
            try
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (callback != null)
                            callback.onFailure();
                    }
                });
            }
            finally
            {
                if (!activity.isFinishing())
                    dialog.dismiss();
            }

            return;
        }

        if (!activity.isFinishing())
            dialog.dismiss();
    }
}
