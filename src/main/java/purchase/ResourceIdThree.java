package purchase;

/**
 * Compile-time constant, inlined into referencing classes; changing it requires recompiling them.
 */
public abstract class ResourceIdThree {
    public static final int resourceId = 2131296638;
}
