/*
 * Callback that derives a value from a finished task for chaining.
 */
package app.tasks;

public interface Continuation {
    Object then(Task task);
}
