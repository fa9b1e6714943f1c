package app.tasks;

/**
 * Callback receiving the task being reported.
 */
public interface OnCanceledListener {
    void onCanceled(Task task);
}
