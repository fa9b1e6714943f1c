/*
 * An empty abstract base type with no members of its own.
 */
package appset;

public abstract class AppSetOperation {
}
