/*
 * Empty abstract class in the file picker package; it declares no members.
 */
package app.filepicker;

public abstract class ExplorerUtils {
}
