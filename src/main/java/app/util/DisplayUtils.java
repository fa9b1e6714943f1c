package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File names, types, sizes and URIs as the screens show and share them.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /** The name a screen shows for a saved file: its media store name, else its file name. */
    public static String getDisplayName(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{path}, null);
            // A row whose name is null falls through to the file name, as do no row and a failed
            // query.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // not in the media store
        } finally {
            closeCursor(cursor);
        }
        return getFileName(path);
    }

    /** The extension with its dot, e.g. ".mp3"; "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        // Only the last dot counts: "a.b.mp3" gives ".mp3", a name with no dot and a null path
        // give "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getMimeType(File file) {
        String ext = getFileExtension(file.getName());
        // Drops the dot and lowercases with Locale.US, so "SONG.MP3" looks up "mp3" the same way
        // in every locale.
        return ext.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
    }

    /** 1 image, 2 audio, 3 video, 0 anything else. */
    public static int getMediaType(String path) {
        String mime = path == null ? null : getMimeType(new File(path));
        if (mime == null) {
            // Files without an extension and unknown extensions both count as 0.
            return 0;
        }
        return mime.startsWith("video/") ? 3 : mime.startsWith("audio/") ? 2 : mime.startsWith("image/") ? 1 : 0;
    }

    public static boolean isMediaFile(String path) {
        return getMediaType(path) != 0;
    }

    /** The media store collection for the file's media type; the files collection for others. */
    public static Uri getContentUri(Context context, String path) {
        switch (getMediaType(path)) {
            case 1:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case 2:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case 3:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }

    /** The file name without its extension. */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        // A dot at position 0 is not taken as an extension: ".nomedia" stays ".nomedia". The path
        // must not be null.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void makeDirs(File dir) {
        // The result is not checked; an existing folder is left as it is.
        dir.mkdirs();
    }

    /** Deletes the folder with all it holds. */
    public static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so those are just
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a folder that is not empty.
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // A file that is missing or cannot be deleted is passed over without notice.
            new File(path).delete();
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static CharSequence formatSize(Context context, String path) {
        // File.length is 0 for a missing file, so such a path shows as zero bytes.
        return Formatter.formatFileSize(context, new File(path).length());
    }

    /** A content URI of the app's file provider from Android 7 on, where file URIs may not leave the app. */
    public static Uri getFileUri(File file, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        // The authority must match the FileProvider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Asks another app for a file that can be opened; the caller sets the type. */
    public static Intent createFilePickerIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** The path of a file URI or bare path, or the DATA column of a media content URI; null otherwise. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A bare path parsed as a URI (the audio list opens tools that way) is its own string,
        // '#' and '?' included.
        if (uri.getScheme() == null) {
            return uri.toString();
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // DATA may be null, and a provider without that column throws; both lead to null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /** The name that a content Uri's provider gives its file; null when it gives none. */
    public static String queryName(Context context, Uri uri) {
        // try-with-resources skips closing when query returns null, so a null cursor is fine here.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Copies what the Uri opens into the file; false when it can't be read. */
    public static boolean copy(Context context, Uri uri, File target) {
        // openInputStream can return null; the read then throws NullPointerException, which is
        // caught and gives false.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            // Stops when read returns -1 at the end. A target partly written before a failure is
            // left on disk.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A path for display: the external storage root is left out ("/storage/emulated/0/Music/"
     * becomes "/Music/"); other paths are shown as they are.
     */
    public static CharSequence shortenPath(Context context, String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The trailing "/" keeps a sibling such as "/storage/emulated/01" whole; the root itself
        // is returned unchanged.
        if (path.startsWith(root + "/")) {
            // Keeps the slash that follows the root, so the result starts with "/".
            return path.substring(root.length());
        }
        return path;
    }
}
