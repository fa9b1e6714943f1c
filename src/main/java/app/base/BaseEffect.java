/*
 * Abstract base class that declares no members, so subclasses inherit only the type.
 */
package app.base;

public abstract class BaseEffect {
}
