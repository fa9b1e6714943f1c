package app.filepicker;

/**
 * This class provides access to resources from your application that can be used by the
 * FileExplorerDialog component.
 */
public abstract class ViewIds {
	// Id of Cancel button
	public final static int cancelButtonId = 2131296453;
	// Id of ListView holding directories
	public final static int listViewId = 2131296656;
	// Id of Create folder button
	public final static int createFolderButtonId = 2131296337;
	// Id of Select button
	public final static int selectButtonId = 2131296854;
	// Id of TextView showing name of current directory
	public final static int currentNameTextId = 2131296591;
	// Id of upIcon
	public final static int upIconId = 2131296618;
	// Id of upButton
	public final static int upButtonId = 2131296411;
}
