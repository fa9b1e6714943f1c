package app.tasks;

/**
 * Calls the cancel listener on the executor's thread, rechecking it under the lock.
 */
final class CanceledDispatchRunnable implements Runnable {
    final OnCanceledListenerRegistration registration;
    final Task task;

    CanceledDispatchRunnable(OnCanceledListenerRegistration registration, Task task) {
        this.registration = registration;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized(OnCanceledListenerRegistration.getLock(this.registration)) {
            if (OnCanceledListenerRegistration.getListener(this.registration) != null) {
                OnCanceledListenerRegistration.getListener(this.registration)
                    .onCanceled(this.task);
            }
        }
    }
}
