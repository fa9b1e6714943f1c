/*
 * Layout resource identifier that the player fragment inflates as its dialog content.
 */
package app.res2;

public abstract class LayoutIds {
    public static final int playerLayout = 2131492977;
}
