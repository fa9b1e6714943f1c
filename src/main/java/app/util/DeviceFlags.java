package app.util;

import android.os.Build;
import android.os.Environment;

/**
 * What the running Android version asks of the app.
 */
public final class DeviceFlags {
    /** Android 13 made posting notifications a runtime permission. */
    public static final boolean requiresNotificationPermission = Build.VERSION.SDK_INT >= 33;
    /** Android 13 split storage reads into per-media permissions. */
    public static final boolean useMediaPermissions = Build.VERSION.SDK_INT >= 33;
    /** Android 10 scoped external storage. */
    public static final boolean scopedStorage = Build.VERSION.SDK_INT >= 29;
    /** Android 6 asks for dangerous permissions at run time. */
    public static final boolean permissionsRequired = Build.VERSION.SDK_INT >= 23;

    /** True when the app may write only to the shared media folders (no legacy storage mode). */
    public static boolean isScopedStorage() {
        return scopedStorage && !Environment.isExternalStorageLegacy();
    }

    private DeviceFlags() {
    }
}
