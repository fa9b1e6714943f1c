package app.res;

/**
 * Named int constants with no methods, read statically. As static final literals they are
 * compile-time constants that the compiler copies into every class using them, so a changed value
 * only takes effect there after recompiling. Names shared with sibling classes hold different
 * values here.
 */
public abstract class ViewIds {
    /**
     * itemA and itemB hold consecutive values, and itemC is higher than both.
     */
    public static final int itemA = 2131296940;

    /**
     * Declarations follow the alphabetical order of the names, with each item letter placed before
     * the first name that starts with the same letter, not the order of the values.
     */
    public static final int abstractId = 2131296475;

    public static final int itemB = 2131296941;

    public static final int breakId = 2131296872;

    public static final int itemC = 2131296995;

    public static final int caseId = 2131296670;

    public static final int catchId = 2131296708;

    public static final int classId = 2131296521;

    public static final int constId = 2131296701;

    public static final int continueId = 2131296857;

    public static final int defaultId = 2131296598;

    public static final int doId = 2131296677;

    public static final int elseId = 2131296702;

    public static final int extendsId = 2131296933;

    public static final int finalId = 2131296678;

    public static final int finallyId = 2131296455;

    public static final int forId = 2131296710;

    public static final int gotoId = 2131296630;

    public static final int ifId = 2131296722;

    public static final int implementsId = 2131296724;

    public static final int importId = 2131296936;

    public static final int instanceofId = 2131296675;

    public static final int interfaceId = 2131296703;

    public static final int nativeId = 2131296938;

    public static final int newId = 2131296711;

    public static final int packageId = 2131296728;

    public static final int privateId = 2131296934;

    public static final int protectedId = 2131296715;

    public static final int publicId = 2131296700;

    public static final int returnId = 2131296483;

    public static final int staticId = 2131296672;

    public static final int strictfpId = 2131296698;

    public static final int superId = 2131296520;

    public static final int switchId = 2131296873;

    public static final int synchronizedId = 2131296709;

    public static final int thisId = 2131296687;

    public static final int throwId = 2131296712;

    public static final int throwsId = 2131296671;

    public static final int transientId = 2131296939;

    public static final int tryId = 2131296937;

    public static final int volatileId = 2131296470;

    public static final int whileId = 2131296680;
}
