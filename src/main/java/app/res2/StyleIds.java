/*
 * Style resource identifier applied to the player dialog and its error alert.
 */
package app.res2;

public abstract class StyleIds {
    public static final int dialogStyle = 2131951956;
}
