/*
 * Runs FFmpeg work for callers. runCommand passes a command chain to the FFmpegLocator instance.
 * scanWithDialog shows a progress dialog the user cannot cancel, then hands the paths to a
 * ScanWorker on a new thread. The worker reports to ScanCallback through a main-looper Handler,
 * and ScanResultPoster turns the shared results list into an array.
 */
package app.media2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.ffmpeg.FFmpegLocator;
import app.ffmpeg.ShellListener;

import res.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaScanHelper
{
    public interface ScanCallback
    {
        public void onSuccess(ClipInfo... results);

        public void onFailure();
    }

    public static int runCommand(Context ctx, CommandList cmdList, ShellListener resultHandler)
    {
        if (ctx == null)
            throw new IllegalArgumentException("context should not be null");

        // Any Throwable, including one from getting the locator, is reported as exit code 1, both
        // to the listener and as the return value.
        try
        {
            return FFmpegLocator.getInstance(ctx).runCommandChain(cmdList, resultHandler);
        }
        catch (Throwable t)
        {
            if (resultHandler != null)
                resultHandler.onExit(1);

            return 1;
        }
    }

    public static void scanWithDialog(Activity activity, final ScanCallback scanCallback, final String... paths)
    {
        if (activity == null)
            throw new IllegalArgumentException("activity should not be null");

        if (paths == null || paths.length == 0)
            throw new IllegalArgumentException("paths should not be null or empty");

        final int count = paths.length;

        final Handler handler = new Handler(Looper.getMainLooper());

        final ProgressDialog dialog = new ProgressDialog(activity);

        // One path picks the singular scanning message; two or more pick the plural one.
        dialog.setMessage(activity.getString(count == 1 ? ResourceStrings.SCANNING_ONE : ResourceStrings.SCANNING_MANY));
        dialog.setCancelable(false);
        dialog.setTitle(null);

        // The dialog is not shown for a finishing activity, but the scan still starts.
        if (!activity.isFinishing() && !dialog.isShowing())
            dialog.show();

        final List<ClipInfo> results = new ArrayList<ClipInfo>();

        new Thread(new ScanWorker(activity, count, paths, results, handler, scanCallback, dialog)).start();
    }
}
