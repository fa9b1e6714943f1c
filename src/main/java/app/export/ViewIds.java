package app.export;

/**
 * Resource Ids
 */

public abstract class ViewIds {
    /**
     * Each id must match a view in the export dialog layout, or the casts in onCreateView fail.
     */
    public static final int okButtonId = 2131296467;
    public static final int fileNameInputId = 2131296573;
    public static final int extensionLabelId = 2131296593;
    public static final int pathLabelId = 2131296527;
    public static final int advancedLayoutId = 2131296693;
    public static final int toggleAdvancedId = 2131296704;
    public static final int commentInputId = 2131296554;
    public static final int artistInputId = 2131296555;
    public static final int titleInputId = 2131296556;
    public static final int cancelButtonId = 2131296454;
    public static final int saveButtonId = 2131296539;
}
