/*
 * Holds eight fixed integer constants named after Java keywords, in an abstract class with no
 * methods that serves only as a constant holder.
 */
package app.ui;

public abstract class DimenIds {
    public static final int abstractDimen = 2131099704;
    public static final int finallyDimen = 2131099702;
    public static final int volatileDimen = 2131099703;
    public static final int superDimen = 2131099708;
    public static final int returnDimen = 2131099707;
    public static final int classDimen = 2131099710;
    public static final int defaultDimen = 2131099711;
    public static final int gotoDimen = 2131099712;
}
