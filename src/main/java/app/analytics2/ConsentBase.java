/*
 * Declares an abstract class with no members, available as a common supertype.
 */
package app.analytics2;

public abstract class ConsentBase {

}
