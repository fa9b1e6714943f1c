package app.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

/**
 * Media types and paths as the screens show them.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Media type of a file path or extension by its MIME type: 1 image, 2 audio, 3 video, else 0.
     */
    public static int getMediaType(String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return 0;
        }
        if (mimeType.startsWith("image/")) {
            return 1;
        }
        if (mimeType.startsWith("audio/")) {
            return 2;
        }
        return mimeType.startsWith("video/") ? 3 : 0;
    }

    /**
     * A path for display: the external storage root is left out ("/storage/emulated/0/Music/"
     * becomes "/Music/"); other paths are shown as they are.
     */
    public static CharSequence shortenPath(Context context, String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.startsWith(root + "/")) {
            return path.substring(root.length());
        }
        return path;
    }
}
