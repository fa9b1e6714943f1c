/*
 * String resource identifiers for the player's error message, storage permission names and chooser
 * title.
 */
package app.res2;

public abstract class StringIds {
    public static final int errorMessage = 2131886462;
    public static final int permissionReadStorage = 2131886466;
    public static final int permissionWriteStorage = 2131886465;
    public static final int shareChooserTitle = 2131886464;
}
