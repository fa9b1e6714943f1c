package app.util;

import android.os.Build;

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

    private DeviceFlags() {
    }
}
