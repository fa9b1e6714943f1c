/*
 * Holds five named integer layout identifiers as static final fields, each assigned once in the
 * static initializer; because they are set there and not at declaration, they are not compile-time
 * constants.
 */
package resources;

public abstract class ResourceLayouts {
    public static final int convertItem;
    public static final int activityConvertReport;
    public static final int activityMultiConvert;
    public static final int notificationLayout;
    public static final int activityGifPlayer;

    static {
        convertItem = 2131492946;
        activityConvertReport = 2131492895;
        activityMultiConvert = 2131492948;
        notificationLayout = 2131492950;
        activityGifPlayer = 2131492896;
    }
}
