package resources;

/**
 * Never instantiated; its one id is read at run time, not inlined.
 */
public abstract class DimenIds {
    public static final int finallyRes;

    static {
        finallyRes = 2131820545;
    }
}
