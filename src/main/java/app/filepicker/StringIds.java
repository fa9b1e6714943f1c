package app.filepicker;

import com.galvolix.mp3cutter.R;

/**
 * This class provides access to resources from your application that can be used as strings
 * by the FileExplorerDialog component.
 */
public abstract class StringIds {
	// Id of string used as an error message when folder creation fails
	public static final int createFolderErrorString = R.string.explorer_create_folder_error;
	// Id of string used as positive button label when creating a new folder
	public static final int positiveButtonString = R.string.explorer_create;
	// Id of string used as an error message when name for the new folder is invalid
	public static final int invalidNameString = R.string.explorer_invalid_name;
	// Id of title string for dialog used to create new folder
	public static final int newFolderTitleString = R.string.explorer_new_folder_title;
}
