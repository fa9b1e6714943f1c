package app.filepicker;

/**
 * This class provides access to resources from your application that can be used as layouts by the
 * FileExplorerDialog component.
 */
public abstract class LayoutIds {
	// Id of layout for a list item
	public static final int listItemLayout = 2131492945;
	// Id of layout for dialog to input name of new directory
	public static final int dialogEditLayout = 2131492943;
	// Id of layout for FileExplorer
	public static final int explorerLayout = 2131492944;
}
