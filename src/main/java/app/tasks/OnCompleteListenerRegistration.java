/*
 * Queue entry for a completion listener. Unlike the success, failure and cancel entries, it fires
 * for every outcome. It posts a CompleteDispatchRunnable to its executor whenever a listener is
 * set.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a completion listener; the lock guards reads of the listener field.
 */
final class OnCompleteListenerRegistration implements ListenerRegistration {
    private final Object lock = new Object();
    private final Executor executor;
    private OnCompleteListener listener;

    public OnCompleteListenerRegistration(Executor executor, OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(OnCompleteListenerRegistration registration) {
        return registration.lock;
    }

    static OnCompleteListener getListener(OnCompleteListenerRegistration registration) {
        return registration.listener;
    }

    @Override
    public final void dispatch(Task task) {
        // A null listener means nothing is posted. The runnable repeats this null check under the
        // same lock before making the call.
        synchronized(this.lock) {
            if (this.listener == null) {
                return;
            }
        }

        this.executor.execute(new CompleteDispatchRunnable(this, task));
    }
}
