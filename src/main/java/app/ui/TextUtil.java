/*
 * Provides a static log(tag, message) call whose body does nothing.
 */
package app.ui;

public abstract class TextUtil {
    public static void log(String tag,
                           String message) {
    }

}
