/*
 * Holds two fixed integer constants, iconId and imageId, as static fields.
 */
package app.ui;

public abstract class DrawableIds {
    public static final int iconId = 2131230851;
    public static final int imageId = 2131230852;
}
