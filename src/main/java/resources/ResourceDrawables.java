package resources;

/**
 * Never instantiated; ids set in the static block are read at run time, not inlined.
 */
public abstract class ResourceDrawables {
    public static final int abstractRes;
    public static final int finallyRes;
    public static final int returnRes;
    public static final int superRes;
    public static final int volatileRes;

    static {
        abstractRes = 2131230931;
        finallyRes = 2131230928;
        returnRes = 2131230932;
        superRes = 2131230934;
        volatileRes = 2131230929;
    }
}
