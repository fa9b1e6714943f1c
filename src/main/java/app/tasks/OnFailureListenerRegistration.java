/*
 * Queue entry for a failure listener. When drained, it posts a FailureDispatchRunnable only for
 * tasks that completed with an exception. It does this only when a listener is set.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class OnFailureListenerRegistration implements ListenerRegistration {
    private final Object lock = new Object();
    private final Executor executor;
    private OnFailureListener listener;

    public OnFailureListenerRegistration(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(OnFailureListenerRegistration registration) {
        return registration.lock;
    }

    static OnFailureListener getListener(OnFailureListenerRegistration registration) {
        return registration.listener;
    }

    @Override
    public final void dispatch(Task task) {
        if (!task.isSuccessful()) {
            // A canceled task is also not successful, so this check keeps cancellation away from
            // failure listeners. Their runnable requires a non-null exception, which a canceled
            // task does not have.
            if (!task.isCanceled()) {
                synchronized(this.lock) {
                    if (this.listener == null) {
                        return;
                    }
                }

                this.executor.execute(new FailureDispatchRunnable(this, task));
            }
        }
    }
}
