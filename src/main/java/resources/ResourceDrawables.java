/*
 * Holds five named integer drawable identifiers as static final fields, assigned once in a static
 * initializer.
 */
package resources;

public abstract class ResourceDrawables {
    public static final int iconRunning;
    public static final int iconFail;
    public static final int iconSuccess;
    public static final int listDivider;
    public static final int iconPending;

    static {
        iconRunning = 2131230931;
        iconFail = 2131230928;
        iconSuccess = 2131230932;
        listDivider = 2131230934;
        iconPending = 2131230929;
    }
}
