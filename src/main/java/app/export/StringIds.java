package app.export;

/**
 * String Ids
 */

public abstract class StringIds {
    /**
     * Used by the scoped-storage notice shown when the directory button is pressed.
     */
    public static final int titleText = 2131886654;
    public static final int messageText = 2131886644;
    public static final int positiveButtonText = 2131886655;
}
