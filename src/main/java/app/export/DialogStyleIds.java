/*
 * Holds the theme resource id that createInstance uses when given style id 0.
 */
package app.export;

import com.galvolix.mp3cutter.R;

/**
 * Style Id
 */

public abstract class DialogStyleIds {
    public static final int dialogStyle = R.style.Theme_ExportDialog;
}
