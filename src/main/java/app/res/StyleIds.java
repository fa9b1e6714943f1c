package app.res;

/**
 * Named int constants with no methods. They are compile-time constants copied into each class that
 * reads them, so changed values need those classes recompiled. The same names in sibling classes
 * hold different values.
 */
public abstract class StyleIds {
    public static final int abstractId = 2131952474;

    public static final int caseId = 2131952667;

    public static final int classId = 2131952484;

    public static final int defaultId = 2131952618;

    public static final int doId = 2131952695;

    public static final int finalId = 2131952699;

    public static final int finallyId = 2131952054;

    public static final int gotoId = 2131952659;

    public static final int instanceofId = 2131952692;

    public static final int returnId = 2131952476;

    public static final int staticId = 2131952691;

    public static final int strictfpId = 2131952767;

    public static final int superId = 2131952483;

    public static final int thisId = 2131952759;

    public static final int throwsId = 2131952681;

    public static final int volatileId = 2131952409;

    public static final int whileId = 2131952700;
}
