/*
 * Queue entry for a success listener. When drained, it posts a SuccessDispatchRunnable to its
 * executor only when the task completed without exception or cancellation. It also requires a
 * listener to be set.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class OnSuccessListenerRegistration implements ListenerRegistration {
    private final Object lock = new Object();
    private final Executor executor;
    private OnSuccessListener listener;

    public OnSuccessListenerRegistration(Executor executor, OnSuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(OnSuccessListenerRegistration registration) {
        return registration.lock;
    }

    static OnSuccessListener getListener(OnSuccessListenerRegistration registration) {
        return registration.listener;
    }

    @Override
    public final void dispatch(Task task) {
        // Failed and canceled tasks are filtered out here, so the runnable's getResult call
        // returns the stored result instead of throwing.
        if (task.isSuccessful()) {
            synchronized(this.lock) {
                if (this.listener == null) {
                    return;
                }
            }

            this.executor.execute(new SuccessDispatchRunnable(this, task));
        }
    }
}
