/*
 * Holds two fixed integer identifiers as constants, set once in a static initializer.
 */
package resources;

public abstract class ColorIds {
    public static final int finallyRes;
    public static final int volatileRes;

    static {
        finallyRes = 2131623936;
        volatileRes = 2131623937;
    }
}
