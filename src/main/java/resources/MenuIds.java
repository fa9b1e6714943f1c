package resources;

/**
 * Never instantiated; these ids are read at run time, not inlined.
 */
public abstract class MenuIds {
    public static final int abstractRes;
    public static final int finallyRes;
    public static final int volatileRes;

    static {
        abstractRes = 2131166016;
        finallyRes = 2131165999;
        volatileRes = 2131166000;
    }
}
