/*
 * Declares one constant int resource id for use by other code.
 */
package purchase;

public abstract class RemoveAdLayout {
    public static final int resourceId = 2131492955;
}
