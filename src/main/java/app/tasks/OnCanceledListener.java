package app.tasks;

/**
 * Callback fired after a task is canceled.
 */
public interface OnCanceledListener {
    void onCanceled();
}
