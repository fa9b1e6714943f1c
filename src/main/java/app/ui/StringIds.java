package app.ui;

/**
 * Fixed integer ids; nothing here derives them, so edits are manual.
 */
public abstract class StringIds {
    public static final int primaryId = 2131951632;

    public static final int secondaryId = 2131952189;
}
