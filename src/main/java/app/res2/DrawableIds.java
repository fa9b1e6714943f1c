/*
 * Drawable resource identifiers for the player's album placeholder and play/pause icons.
 */
package app.res2;

public abstract class DrawableIds {
    public static final int iconAlbumPlaceholder = 2131231028;
    public static final int iconPause = 2131231027;
    public static final int iconPlay = 2131231029;
}
