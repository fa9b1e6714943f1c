/*
 * Declares an abstract class with no members, available as a common supertype.
 */
package app.billing;

public abstract class QueryResultBase {

}
