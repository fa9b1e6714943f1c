/*
 * Calls a success listener with the task's result on the registration's executor. It holds the
 * registration's lock during the call and skips it when the listener is null.
 */
package app.tasks;

final class SuccessDispatchRunnable implements Runnable {
    final OnSuccessListenerRegistration registration;
    final Task task;

    SuccessDispatchRunnable(OnSuccessListenerRegistration registration, Task task) {
        this.registration = registration;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (OnSuccessListenerRegistration.getLock(this.registration)) {
            if (OnSuccessListenerRegistration.getListener(this.registration) != null) {
                OnSuccessListenerRegistration.getListener(this.registration)
                    .onSuccess(this.task.getResult());
            }
        }
    }
}
