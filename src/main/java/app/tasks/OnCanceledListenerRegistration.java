package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a cancel listener; the lock guards reads of the listener field.
 */
final class OnCanceledListenerRegistration implements ListenerRegistration {
    private final Object lock = new Object();
    private final Executor executor;
    private OnCanceledListener listener;

    public OnCanceledListenerRegistration(Executor executor, OnCanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(OnCanceledListenerRegistration registration) {
        return registration.lock;
    }

    static OnCanceledListener getListener(OnCanceledListenerRegistration registration) {
        return registration.listener;
    }

    @Override
    public final void dispatch(Task task) {
        // Skipping when the listener is null avoids posting a runnable that would do nothing.
        synchronized(this.lock) {
            if (this.listener == null) {
                return;
            }
        }

        // Posted without checking canceled state; the runnable calls the listener for any
        // completed task.
        this.executor.execute(new CanceledDispatchRunnable(this, task));
    }
}
