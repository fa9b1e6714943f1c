package app.util;

import android.os.Build;

/**
 * What the running Android version asks of the app.
 */
public final class DeviceFlags {
    /** Android 13 made posting notifications a runtime permission. */
    public static final boolean requiresNotificationPermission = Build.VERSION.SDK_INT >= 33;

    private DeviceFlags() {
    }
}
