/*
 * Receives a finished Task through its single method, onComplete.
 */
package app.tasks2;

public interface TaskCallback {
    void onComplete(Task task);
}
