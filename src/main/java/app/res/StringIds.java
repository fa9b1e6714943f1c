package app.res;

/**
 * Named int constants with no methods, read statically. As static final literals they are
 * compile-time constants that the compiler copies into every class using them, so a changed value
 * only reaches those classes after recompiling. Names shared with sibling classes hold different
 * values here.
 */
public abstract class StringIds {
    public static final int abstractId = 2131886244;

    public static final int caseId = 2131886483;

    public static final int catchId = 2131886563;

    public static final int classId = 2131886331;

    public static final int constId = 2131886522;

    public static final int defaultId = 2131886338;

    public static final int doId = 2131886499;

    public static final int elseId = 2131886523;

    public static final int finalId = 2131886504;

    public static final int finallyId = 2131886234;

    public static final int gotoId = 2131886482;

    public static final int instanceofId = 2131886498;

    public static final int interfaceId = 2131886524;

    public static final int publicId = 2131886521;

    public static final int returnId = 2131886245;

    public static final int staticId = 2131886485;

    public static final int strictfpId = 2131886520;

    public static final int superId = 2131886254;

    public static final int synchronizedId = 2131886660;

    public static final int thisId = 2131886513;

    public static final int throwsId = 2131886484;

    public static final int volatileId = 2131886243;

    public static final int whileId = 2131886505;
}
