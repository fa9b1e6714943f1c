package app.filepicker;

/**
 * This class provides access to resources from your application that can be used as strings
 * by the FileExplorerDialog component.
 */
public abstract class StringIds {
	// Id of string used as an error message when folder creation fails
	public static final int createFolderErrorString = 2131886314;
	// Id of string used as positive button label when creating a new folder
	public static final int positiveButtonString = 2131886312;
	// Id of string used as an error message when name for the new folder is invalid
	public static final int invalidNameString = 2131886315;
	// Id of title string for dialog used to create new folder
	public static final int newFolderTitleString = 2131886313;
}
