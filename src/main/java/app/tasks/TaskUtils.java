/*
 * Abstract type with no members; TaskAwaiter's constructor accepts an instance of it.
 */
package app.tasks;

public abstract class TaskUtils {
}
