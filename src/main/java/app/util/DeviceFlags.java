package app.util;

import android.os.Build;
import android.os.Environment;

/**
 * What the running Android version asks of the app.
 */
public final class DeviceFlags {
    /** Android 13 made posting notifications a runtime permission. */
    public static final boolean requiresNotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    /** Android 13 split storage reads into per-media permissions. */
    public static final boolean useMediaPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    /** Android 10 scoped external storage. */
    public static final boolean scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /** Android 10 no longer takes a file path as a new MediaStore row. */
    public static final boolean skipMediaStore = scopedStorage;
    /** Android 12 wants every PendingIntent to say whether it is mutable. */
    public static final boolean requiresImmutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    /** Android 6 made storage access a runtime permission. */
    public static final boolean requiresStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /** True when the app may write only to the shared media folders (no legacy storage mode). */
    public static boolean isScopedStorage() {
        // The check on scopedStorage comes first, so isExternalStorageLegacy, which needs Android
        // 10, is never called on older versions.
        return scopedStorage && !Environment.isExternalStorageLegacy();
    }

    /**
     * Holds only constants computed once when the class loads; not meant to be created.
     */
    private DeviceFlags() {
    }
}
