package app.filepicker;

import com.galvolix.mp3cutter.R;

/**
 * This class provides access to resources from your application that can be used by the
 * FileExplorerDialog component.
 */
public abstract class ViewIds {
	// Id of Cancel button
	public final static int cancelButtonId = R.id.explorer_cancel;
	// Id of ListView holding directories
	public final static int listViewId = R.id.list_view;
	// Id of Create folder button
	public final static int createFolderButtonId = R.id.explorer_create_folder;
	// Id of Select button
	public final static int selectButtonId = R.id.explorer_select;
	// Id of TextView showing name of current directory
	public final static int currentNameTextId = R.id.explorer_current_name;
	// Id of upIcon
	public final static int upIconId = R.id.explorer_up_icon;
	// Id of upButton
	public final static int upButtonId = R.id.explorer_up;
}
