/*
 * Callback given the finished task, whether it succeeded, failed or was canceled.
 */
package app.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
