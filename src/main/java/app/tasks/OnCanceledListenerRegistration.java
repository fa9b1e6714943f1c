/*
 * Queue entry for a cancel listener. When drained, it checks the task's cancel flag and posts a
 * CanceledDispatchRunnable to its executor only if a listener is set. The runnable reads the
 * listener again under the same lock before calling it.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a cancel listener and dispatches it only when the task was canceled.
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
        // Tasks that succeeded or failed without being canceled produce nothing here.
        if (task.isCanceled()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }

            this.executor
                .execute(new CanceledDispatchRunnable(this));
        }
    }
}
