/*
 * Holds the layout resource that ExportFileDialog.onCreateView inflates.
 */
package app.export;

import com.galvolix.mp3cutter.R;

/**
 * Layout Id
 */

public abstract class LayoutIds {
    public static final int exportDialogLayout = R.layout.dialog_export_file;
}
