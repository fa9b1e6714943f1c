package app.res;

/**
 * Named int constants with no methods. As static final literals they are compile-time constants
 * copied into every class reading them, so a changed value needs those classes recompiled. Names
 * shared with sibling classes in this package hold different values here.
 */
public abstract class MiscIds {
    /**
     * itemA to itemH rise in value with their letter, and itemE through itemH are consecutive.
     */
    public static final int itemA = 2131165898;

    /**
     * Declarations follow the alphabetical order of the names, with each item letter placed before
     * the first name that starts with the same letter, not the order of the values.
     */
    public static final int abstractId = 2131165355;

    public static final int itemB = 2131165927;

    public static final int breakId = 2131165857;

    public static final int itemC = 2131165961;

    public static final int caseId = 2131165480;

    public static final int catchId = 2131165793;

    public static final int classId = 2131165377;

    public static final int constId = 2131165790;

    public static final int continueId = 2131165856;

    public static final int itemD = 2131165973;

    public static final int defaultId = 2131165476;

    public static final int doId = 2131165772;

    public static final int itemE = 2131165985;

    public static final int elseId = 2131165791;

    public static final int extendsId = 2131165870;

    public static final int itemF = 2131165986;

    public static final int finalId = 2131165773;

    public static final int finallyId = 2131165330;

    public static final int forId = 2131165795;

    public static final int itemG = 2131165987;

    public static final int gotoId = 2131165478;

    public static final int itemH = 2131165988;

    public static final int ifId = 2131165849;

    public static final int implementsId = 2131165850;

    public static final int importId = 2131165872;

    public static final int instanceofId = 2131165771;

    public static final int interfaceId = 2131165792;

    public static final int nativeId = 2131165874;

    public static final int newId = 2131165796;

    public static final int packageId = 2131165852;

    public static final int privateId = 2131165871;

    public static final int protectedId = 2131165801;

    public static final int publicId = 2131165789;

    public static final int returnId = 2131165370;

    public static final int staticId = 2131165568;

    public static final int strictfpId = 2131165788;

    public static final int superId = 2131165371;

    public static final int switchId = 2131165858;

    public static final int synchronizedId = 2131165794;

    public static final int thisId = 2131165787;

    public static final int throwId = 2131165800;

    public static final int throwsId = 2131165481;

    public static final int transientId = 2131165896;

    public static final int tryId = 2131165873;

    public static final int volatileId = 2131165345;

    public static final int whileId = 2131165779;
}
