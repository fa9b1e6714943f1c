package app.tasks;

/**
 * Callback fired after a task completes.
 */
public interface OnCompleteListener {
    void onComplete();
}
