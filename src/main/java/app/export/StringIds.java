/*
 * Holds the strings for the alert ExportFileDialog shows instead of a folder picker under scoped
 * storage; messageText is formatted with the path label.
 */
package app.export;

import com.galvolix.mp3cutter.R;

/**
 * String Ids
 */

public abstract class StringIds {
    public static final int titleText = R.string.export_scoped_storage_title;
    public static final int messageText = R.string.export_scoped_storage_message;
    public static final int positiveButtonText = R.string.export_scoped_storage_ok;
}
