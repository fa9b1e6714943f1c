package app.filepicker;

import com.galvolix.mp3cutter.R;

/**
 * This class provides access to resources from your application that can be used as tint colors
 * by the FileExplorerDialog component.
 */
public abstract class TintColors {
	// Id of color to be used for accent colors on devices with API Level >= 21
	public static final int accentColor = R.color.explorer_accent;
}
