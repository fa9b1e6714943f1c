/*
 * Holds one flag that is hard-coded off.
 */
package app.util;

public abstract class FeatureFlags {
    public static boolean isEnabled() {
        return false;
    }
}
