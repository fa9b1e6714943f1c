package app.tasks;

/**
 * Callback that receives the exception a task failed with.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
