/*
 * Holds three integer style constants written as fixed literal values.
 */
package app.styles;

public abstract class StyleIds {

    public static final int abstractStyleId = 2131886328;
    public static final int finallyStyleId = 2131886326;
    public static final int volatileStyleId = 2131886327;
}
