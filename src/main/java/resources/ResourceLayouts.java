package resources;

/**
 * Never instantiated; ids set in the static block are read at run time, not inlined.
 */
public abstract class ResourceLayouts {
    public static final int abstractRes;
    public static final int finallyRes;
    public static final int returnRes;
    public static final int superRes;
    public static final int volatileRes;

    static {
        abstractRes = 2131492946;
        finallyRes = 2131492895;
        returnRes = 2131492948;
        superRes = 2131492950;
        volatileRes = 2131492896;
    }
}
