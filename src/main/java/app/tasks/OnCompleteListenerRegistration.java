package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a completion listener, but dispatches it only when the task was canceled.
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
        // Successful and failed tasks never reach this listener.
        if (task.isCanceled()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }

            this.executor
                .execute(new CompleteDispatchRunnable(this));
        }
    }
}
