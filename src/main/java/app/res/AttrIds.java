/*
 * Groups named int constants with no methods. The class is abstract, so its fields are read
 * statically. As static final fields set from literals, they are compile-time constants that the
 * Java compiler copies into every class reading them, so a changed value only reaches those
 * classes once they are recompiled.
 */
package app.res;

/**
 * The same field names occur in the sibling classes of this package with different values, so a
 * name alone does not fix a value; the class must be named too.
 */
public abstract class AttrIds {
    /**
     * itemA to itemG rise in value with their letter, and itemA, itemB and itemC are consecutive.
     */
    public static final int itemA = 2130969600;

    /**
     * Declarations follow the alphabetical order of the names, with each item letter placed before
     * the first name that starts with the same letter, not the order of the values.
     */
    public static final int abstractId = 2130968703;

    public static final int itemB = 2130969601;

    public static final int breakId = 2130969407;

    public static final int itemC = 2130969602;

    public static final int caseId = 2130968849;

    public static final int catchId = 2130969342;

    public static final int classId = 2130968830;

    public static final int constId = 2130969320;

    public static final int continueId = 2130969405;

    public static final int itemD = 2130969686;

    public static final int defaultId = 2130968831;

    public static final int doId = 2130968993;

    public static final int itemE = 2130969716;

    public static final int elseId = 2130969321;

    public static final int extendsId = 2130969442;

    public static final int itemF = 2130969727;

    public static final int finalId = 2130968995;

    public static final int finallyId = 2130968632;

    public static final int forId = 2130969389;

    public static final int itemG = 2130969770;

    public static final int gotoId = 2130968833;

    public static final int ifId = 2130969398;

    public static final int implementsId = 2130969399;

    public static final int importId = 2130969573;

    public static final int instanceofId = 2130968872;

    public static final int interfaceId = 2130969334;

    public static final int nativeId = 2130969597;

    public static final int newId = 2130969393;

    public static final int packageId = 2130969404;

    public static final int privateId = 2130969502;

    public static final int protectedId = 2130969397;

    public static final int publicId = 2130969169;

    public static final int returnId = 2130968756;

    public static final int staticId = 2130968865;

    public static final int strictfpId = 2130969168;

    public static final int superId = 2130968786;

    public static final int switchId = 2130969411;

    public static final int synchronizedId = 2130969354;

    public static final int thisId = 2130968997;

    public static final int throwId = 2130969395;

    public static final int throwsId = 2130968858;

    public static final int transientId = 2130969599;

    public static final int tryId = 2130969596;

    public static final int volatileId = 2130968642;

    public static final int whileId = 2130968996;
}
