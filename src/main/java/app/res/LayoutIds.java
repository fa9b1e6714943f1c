package app.res;

/**
 * Named int constants with no methods, read statically. As compile-time constants they are copied
 * into each class that uses them, so changes need recompiling those classes. A field name does not
 * match the value of the same name in sibling classes.
 */
public abstract class LayoutIds {
    public static final int abstractId = 2131492941;

    public static final int caseId = 2131492973;

    public static final int classId = 2131492969;

    public static final int defaultId = 2131492971;

    public static final int doId = 2131492988;

    public static final int finalId = 2131492990;

    public static final int finallyId = 2131492939;

    public static final int gotoId = 2131492972;

    public static final int instanceofId = 2131492986;

    public static final int publicId = 2131493000;

    public static final int returnId = 2131492967;

    public static final int staticId = 2131492985;

    public static final int strictfpId = 2131492999;

    public static final int superId = 2131492968;

    public static final int thisId = 2131492994;

    public static final int throwsId = 2131492984;

    public static final int volatileId = 2131492940;

    public static final int whileId = 2131492993;
}
