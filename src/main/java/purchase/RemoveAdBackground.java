/*
 * Exposes one compile-time int constant used as a resource id.
 */
package purchase;

public abstract class RemoveAdBackground {
    public static final int resourceId = 2131230987;
}
