package resources;

/**
 * Holds integer ids only; being abstract, it is never instantiated.
 */
public abstract class ResourceStrings {
    public static final int abstractRes;
    public static final int caseRes;
    public static final int catchRes;
    public static final int classRes;
    public static final int constRes;
    public static final int defaultRes;
    public static final int doRes;
    public static final int elseRes;
    public static final int finalRes;
    public static final int finallyRes;
    public static final int forRes;
    public static final int gotoRes;
    public static final int instanceofRes;
    public static final int interfaceRes;
    public static final int newRes;
    public static final int publicRes;
    public static final int returnRes;
    public static final int staticRes;
    public static final int strictfpRes;
    public static final int superRes;
    public static final int synchronizedRes;
    public static final int thisRes;
    public static final int throwRes;
    public static final int throwsRes;
    public static final int volatileRes;
    public static final int whileRes;

    static {
        // Fields assigned in the static block are not compile-time constants. Other classes read
        // them at run time instead of inlining them, and they cannot serve as switch case labels.
        abstractRes = 2131886357;
        caseRes = 2131886367;
        catchRes = 2131886387;
        classRes = 2131886360;
        constRes = 2131886381;
        defaultRes = 2131886364;
        doRes = 2131886372;
        elseRes = 2131886382;
        finalRes = 2131886373;
        finallyRes = 2131886355;
        forRes = 2131886390;
        gotoRes = 2131886365;
        instanceofRes = 2131886370;
        interfaceRes = 2131886383;
        newRes = 2131886391;
        publicRes = 2131886378;
        returnRes = 2131886358;
        staticRes = 2131886369;
        strictfpRes = 2131886377;
        superRes = 2131886359;
        synchronizedRes = 2131886388;
        thisRes = 2131886376;
        throwRes = 2131886393;
        throwsRes = 2131886368;
        volatileRes = 2131886356;
        whileRes = 2131886374;
    }
}
