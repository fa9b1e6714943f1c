/*
 * Calls a completion listener with the finished task on the registration's executor. The listener
 * is read under the registration's lock and skipped when null, and that lock stays held while
 * onComplete runs.
 */
package app.tasks;

final class CompleteDispatchRunnable implements Runnable {
    final OnCompleteListenerRegistration registration;
    final Task task;

    CompleteDispatchRunnable(OnCompleteListenerRegistration registration, Task task) {
        this.registration = registration;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized(OnCompleteListenerRegistration.getLock(this.registration)) {
            if (OnCompleteListenerRegistration.getListener(this.registration) != null) {
                OnCompleteListenerRegistration.getListener(this.registration)
                    .onComplete(this.task);
            }
        }
    }
}
