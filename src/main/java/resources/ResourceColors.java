/*
 * Holds nine named integer color identifiers as static final fields, each assigned once in the
 * static initializer below; the class is abstract, so it cannot be instantiated.
 */
package resources;

public abstract class ResourceColors {
    public static final int colorListBackground;
    public static final int dividerColor;
    public static final int colorSurface;
    public static final int colorText;
    public static final int colorError;
    public static final int colorTitle;
    public static final int colorListError;
    public static final int colorListIcon;
    public static final int colorIcon;

    static {
        // Changing a value here changes it for every reader, since these fields are not inlined
        // constants.
        colorListBackground = 2131099829;
        dividerColor = 2131099845;
        colorSurface = 2131099841;
        colorText = 2131099842;
        colorError = 2131099827;
        colorTitle = 2131099843;
        colorListError = 2131099831;
        colorListIcon = 2131099840;
        colorIcon = 2131099828;
    }
}
