/*
 * Delivers a failed task's exception to a failure listener on the registration's executor, holding
 * the registration's lock during the call. checkNotNull throws if the task reports no exception,
 * so this expects a task that completed with one.
 */
package app.tasks;

import androidx.core.util.Preconditions;

final class FailureDispatchRunnable implements Runnable {
    final OnFailureListenerRegistration registration;
    final Task task;

    FailureDispatchRunnable(OnFailureListenerRegistration registration, Task task) {
        this.registration = registration;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized(OnFailureListenerRegistration.getLock(this.registration)) {
            if (OnFailureListenerRegistration.getListener(this.registration) != null) {
                OnFailureListenerRegistration.getListener(this.registration)
                    .onFailure(Preconditions.checkNotNull(this.task.getException()));
            }
        }
    }
}
