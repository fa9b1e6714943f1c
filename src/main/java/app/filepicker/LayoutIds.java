package app.filepicker;

import com.galvolix.mp3cutter.R;

/**
 * This class provides access to resources from your application that can be used as layouts by the
 * FileExplorerDialog component.
 */
public abstract class LayoutIds {
	// Id of layout for a list item
	public static final int listItemLayout = R.layout.item_file_explorer;
	// Id of layout for dialog to input name of new directory
	public static final int dialogEditLayout = R.layout.dialog_new_folder;
	// Id of layout for FileExplorer
	public static final int explorerLayout = R.layout.dialog_file_explorer;
}
