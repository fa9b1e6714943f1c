package resources;

/**
 * Holds integer ids only; being abstract, it is never instantiated.
 */
public abstract class ResourceColors {
    public static final int abstractRes;
    public static final int caseRes;
    public static final int classRes;
    public static final int defaultRes;
    public static final int finallyRes;
    public static final int gotoRes;
    public static final int returnRes;
    public static final int superRes;
    public static final int volatileRes;

    static {
        // Set here rather than at declaration, so readers get them at run time, not inlined.
        abstractRes = 2131099829;
        caseRes = 2131099845;
        classRes = 2131099841;
        defaultRes = 2131099842;
        finallyRes = 2131099827;
        gotoRes = 2131099843;
        returnRes = 2131099831;
        superRes = 2131099840;
        volatileRes = 2131099828;
    }
}
