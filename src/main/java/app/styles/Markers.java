/*
 * Declares an empty abstract class, with no members, in the styles package.
 */
package app.styles;

public abstract class Markers {
}
