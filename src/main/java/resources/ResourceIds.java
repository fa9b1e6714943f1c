package resources;

/**
 * Holds integer ids only; being abstract, it is never instantiated.
 */
public abstract class ResourceIds {
    public static final int alphaRes;
    public static final int abstractRes;
    public static final int betaRes;
    public static final int breakRes;
    public static final int caseRes;
    public static final int catchRes;
    public static final int classRes;
    public static final int constRes;
    public static final int continueRes;
    public static final int defaultRes;
    public static final int doRes;
    public static final int elseRes;
    public static final int extendsRes;
    public static final int finalRes;
    public static final int finallyRes;
    public static final int forRes;
    public static final int gotoRes;
    public static final int ifRes;
    public static final int implementsRes;
    public static final int importRes;
    public static final int instanceofRes;
    public static final int interfaceRes;
    public static final int nativeRes;
    public static final int newRes;
    public static final int packageRes;
    public static final int privateRes;
    public static final int protectedRes;
    public static final int publicRes;
    public static final int returnRes;
    public static final int staticRes;
    public static final int strictfpRes;
    public static final int superRes;
    public static final int switchRes;
    public static final int synchronizedRes;
    public static final int thisRes;
    public static final int throwRes;
    public static final int throwsRes;
    public static final int transientRes;
    public static final int tryRes;
    public static final int volatileRes;
    public static final int whileRes;

    static {
        // Assigned in a static block, these are not compile-time constants. Callers read them when
        // the class initializes, so they cannot be switch case labels. Changing a value also needs
        // no recompile of the classes that read it.
        alphaRes = 2131296972;
        abstractRes = 2131296425;
        betaRes = 2131296984;
        breakRes = 2131296907;
        caseRes = 2131296538;
        catchRes = 2131296786;
        classRes = 2131296445;
        constRes = 2131296772;
        continueRes = 2131296897;
        defaultRes = 2131296446;
        doRes = 2131296637;
        elseRes = 2131296774;
        extendsRes = 2131296946;
        finalRes = 2131296638;
        finallyRes = 2131296326;
        forRes = 2131296789;
        gotoRes = 2131296502;
        ifRes = 2131296814;
        implementsRes = 2131296858;
        importRes = 2131296948;
        instanceofRes = 2131296621;
        interfaceRes = 2131296785;
        nativeRes = 2131296957;
        newRes = 2131296791;
        packageRes = 2131296871;
        privateRes = 2131296947;
        protectedRes = 2131296800;
        publicRes = 2131296756;
        returnRes = 2131296440;
        staticRes = 2131296580;
        strictfpRes = 2131296656;
        superRes = 2131296444;
        switchRes = 2131296908;
        synchronizedRes = 2131296787;
        thisRes = 2131296642;
        throwRes = 2131296798;
        throwsRes = 2131296579;
        transientRes = 2131296971;
        tryRes = 2131296954;
        volatileRes = 2131296414;
        whileRes = 2131296641;
    }
}
