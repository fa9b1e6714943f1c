/*
 * Builds share and view intents for a media file, checks connectivity, registers new files with
 * the media store and scanner, formats times and picks storage folders. Content URIs come from
 * DisplayUtils.getFileUri through getShareUri. MIME types come from a lookup, with a fallback
 * chosen by DisplayUtils.getMediaType. notifyMediaStore works in three steps: an optional direct
 * MediaStore insert, a MediaScannerConnection scan whose callback stamps dates, and a scan
 * broadcast.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import logging.Logger;

import app.util.DeviceFlags;
import app.util.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class MediaUtils
{

    /**
     * Returns null for a null or empty path. Otherwise it returns an ACTION_SEND intent that
     * carries the file's content URI as EXTRA_STREAM.
     */
    public static Intent createShareIntent(Context context, String filePath)
    {
        if (TextUtils.isEmpty(filePath))
            return null;

        Intent intent = new Intent(Intent.ACTION_SEND);

        File file = new File(filePath);

        Uri shareUri = getShareUri(file, context);

        Logger.log("ShareUri:", shareUri.toString());

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(shareUri.toString()));

        if (TextUtils.isEmpty(mimeType))
        {
            // media types: 3 video, 2 audio
            switch (DisplayUtils.getMediaType(filePath))
            {
            default:
                mimeType = "*/*";
                break;
            case 3:
                mimeType = "video/*";
                break;
            case 2:
                mimeType = "audio/*";
                break;
            }
        }

        intent.setType(mimeType);

        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(new File(filePath), context));

        // setFlags replaces all flags, so it must run before the addFlags call below, which keeps
        // the read grant.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_DOCUMENT needs API 21; every device also gets NEW_TASK so the intent still works
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : 0));

        return intent;
    }

    /**
     * Builds an ACTION_VIEW intent for the file's content URI and grants read access. It is typed
     * by DisplayUtils.getMimeType or, when that is empty, by the media type.
     */
    public static Intent createViewIntent(Context context, String filePath)
    {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        File file = new File(filePath);

        Uri fileUri = getShareUri(file, context);

        String mimeType = DisplayUtils.getMimeType(file);

        if (!TextUtils.isEmpty(mimeType))
        {
            intent.setDataAndType(fileUri, mimeType);
        }
        else
        {
            // media types: 3 video, 2 audio, 1 image
            switch (DisplayUtils.getMediaType(filePath))
            {
            default:
                intent.setDataAndType(fileUri, "*/*");
                break;
            case 3:
                intent.setDataAndType(fileUri, "video/*");
                break;
            case 2:
                intent.setDataAndType(fileUri, "audio/*");
                break;
            case 1:
                intent.setDataAndType(fileUri, "image/*");
                break;
            }
        }

        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent.setDataAndType(fileUri, "*/*");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : 0));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    /**
     * Reports true only for an active network that is connected; having no active network gives
     * false.
     */
    public static boolean isNetworkConnected(Context c)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If we can't access connectivity manager
        if (connectivityManager == null)
            // always assume a connected state
            return true;

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void notifyMediaStore(final Context context, String path)
    {
        // A null context or an empty path does nothing, not even a scan.
        if (TextUtils.isEmpty(path) || context == null)
            return;

        Uri mediaStoreUri = null;

        // When DeviceFlags.skipMediaStore is set, or the file is not video, audio or image, no row
        // is inserted and mediaStoreUri stays null.
        if (!DeviceFlags.skipMediaStore)
        {
            int type = DisplayUtils.getMediaType(path);

            // media types: 3 video, 2 audio, 1 image
            boolean isVideo = type == 3;
            boolean isAudio = type == 2;
            boolean isImage = type == 1;

            if (isVideo || isAudio || isImage)
            {
                String mimeType = DisplayUtils.getMimeType(new File(path));

                mimeType = mimeType != null ? mimeType : "";

                if (!(mimeType.startsWith("video/") || mimeType.startsWith("audio/") || mimeType.startsWith("image/")))
                    mimeType = isVideo ? "video/*" : isAudio ? "audio/*" : "image/*";

                Logger.log("notifySystem::", "mimType: " + mimeType);

                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

                values.put(MediaStore.MediaColumns.DATA, path);

                Uri baseStoreUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : isAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                // Insert failures are swallowed. The null URI then makes the final broadcast use
                // the file URI.
                try
                {
                    mediaStoreUri = context.getContentResolver().insert(baseStoreUri, values);
                }
                catch (Throwable t)
                {
                }
            }
        }

        Logger.log("notifySystem::", mediaStoreUri == null ? "not inserted" : mediaStoreUri.toString());

        // If the scanner returns no URI, the callback broadcasts the file URI. Otherwise it sets
        // the added and modified dates, in seconds, on the scanned row and then broadcasts that
        // row's URI.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    if (uri == null)
                    {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(new File(path))));
                        return;
                    }

                    ContentResolver cr = context.getContentResolver();

                    if (cr == null)
                    {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(uri));
                        return;
                    }

                    // Seconds, matching the DATE_ADDED and DATE_MODIFIED columns.
                    long dateSeconds = System.currentTimeMillis() / 1000;

                    ContentValues values = new ContentValues();

                    values.put(MediaStore.MediaColumns.DATE_ADDED, dateSeconds);
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateSeconds);

                    cr.update(uri, values, null, null);

                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(uri));
                }
            });

        // A broadcast is also sent at once, without waiting for the scan. It uses the inserted
        // row's URI when the insert worked.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(mediaStoreUri == null ? Uri.fromFile(new File(path)) : mediaStoreUri));
    }

    /**
     * Shifts the time back by the default zone's raw offset before formatting with English names.
     * SimpleDateFormat then adds the default zone's offset, so outside daylight saving the printed
     * fields match the UTC reading of the input.
     */
    public static String formatLocalTime(String format, long milliseconds)
    {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(milliseconds - TimeZone.getDefault().getRawOffset());
    }

    /**
     * Chooses a public folder. An extension equal to .3gp in any case, or a video type, gives
     * Movies, audio gives Music, and every other file gives Pictures. For example, track.3GP
     * returns Movies even when typed as audio.
     */
    public static String getMediaDirectory(String filePath)
    {
        String ext = DisplayUtils.getFileExtension(filePath);

        int mediaType = DisplayUtils.getMediaType(filePath);

        // media types: 3 video, 2 audio
        if (".3gp".equalsIgnoreCase(ext) || mediaType == 3)
            return Environment.DIRECTORY_MOVIES;
        else if (mediaType == 2)
            return Environment.DIRECTORY_MUSIC;

        return Environment.DIRECTORY_PICTURES;
    }

    public static Uri getShareUri(File file, Context context)
    {
        return DisplayUtils.getFileUri(file, context);
    }
}
