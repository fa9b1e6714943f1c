package app.ui;

/**
 * Fixed integer ids; nothing here derives them, so edits are manual.
 */
public abstract class LayoutIds {
    public static final int FIRST_ID = 2131492909;
    public static final int SECOND_ID = 2131492907;
    public static final int THIRD_ID = 2131492910;
    public static final int FOURTH_ID = 2131492908;
}
