package app.res;

/**
 * Named int constants, static final literals copied into callers at compile time, so a changed
 * value needs those callers recompiled. Names shared with sibling classes hold different values
 * here.
 */
public abstract class DrawableIds {
    public static final int abstractId = 2131230916;

    public static final int caseId = 2131231043;

    public static final int classId = 2131231032;

    public static final int defaultId = 2131231033;

    public static final int finallyId = 2131230764;

    public static final int gotoId = 2131231034;

    public static final int instanceofId = 2131231068;

    public static final int returnId = 2131231013;

    public static final int staticId = 2131231046;

    public static final int superId = 2131231015;

    public static final int throwsId = 2131231044;

    public static final int volatileId = 2131230765;
}
