package app.res;

/**
 * Named int constants that are compile-time constants, copied into each class that reads them.
 */
public abstract class ColorIds {
    public static final int abstractId = 2131100477;

    public static final int classId = 2131100508;

    public static final int finallyId = 2131099783;

    public static final int returnId = 2131100504;

    public static final int superId = 2131100505;

    public static final int volatileId = 2131100446;
}
