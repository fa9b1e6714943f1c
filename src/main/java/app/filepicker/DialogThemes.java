package app.filepicker;

import com.galvolix.mp3cutter.R;

/**
 * This class provides access to resources from your application that can be used as themes for
 * the FileExplorerDialog component.
 */
public abstract class DialogThemes {
	// Id of theme to be used with FileExplorerDialog by default
	public static final int dialogTheme = R.style.Theme_FileExplorerDialog;
}
