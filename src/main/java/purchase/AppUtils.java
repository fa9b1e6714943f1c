package purchase;

import android.content.Context;

/**
 * Holds the name of the app that the shared purchase and ad code runs in.
 */
public final class AppUtils {
    /**
     * Null until setProjectName runs; each call replaces the name.
     */
    private static String projectName;

    private AppUtils() {
    }

    public static void setProjectName(Context context, String name) {
        projectName = name;
    }
}
