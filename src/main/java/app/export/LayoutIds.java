package app.export;

/**
 * Layout Id
 */

public abstract class LayoutIds {
    /**
     * Layout inflated by ExportFileDialog.onCreateView; it must contain every view in ViewIds.
     */
    public static final int exportDialogLayout = 2131492952;
}
