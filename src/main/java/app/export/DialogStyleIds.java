package app.export;

/**
 * Style Id
 */

public abstract class DialogStyleIds {
    /**
     * Fallback dialog style used when the caller passes style id 0.
     */
    public static final int dialogStyle = 2131951931;
}
