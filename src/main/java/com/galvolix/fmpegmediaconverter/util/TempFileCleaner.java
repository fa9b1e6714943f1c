package com.galvolix.fmpegmediaconverter.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's scratch folders once a conversion is over: the cache folder and the external
 * cache folder (temp).
 */
public class TempFileCleaner {
    private final Context context;
    private boolean cacheEnabled;
    private boolean tempEnabled;

    public TempFileCleaner(Context context) {
        // Holds the application context, so no activity is kept alive.
        this.context = context.getApplicationContext();
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void setTempEnabled(boolean enabled) {
        tempEnabled = enabled;
    }

    /** The converter writes its output straight to its place: there is no output scratch folder. */
    public void setOutputEnabled(boolean enabled) {
    }

    /** Empties the folders switched on. */
    public void clean() {
        if (cacheEnabled)
            empty(context.getCacheDir());
        if (tempEnabled)
            empty(context.getExternalCacheDir());
    }

    /** Empties every scratch folder, whatever is switched on. */
    public void cleanAll() {
        empty(context.getCacheDir());
        empty(context.getExternalCacheDir());
    }

    private static void empty(File dir) {
        // A missing folder, such as absent external storage, does nothing. A plain file lists as
        // null, so the recursion stops there.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Contents go first, because delete only removes empty folders. The top folders
            // themselves stay.
            empty(file);
            file.delete();
        }
    }
}
