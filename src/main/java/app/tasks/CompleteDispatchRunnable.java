package app.tasks;

/**
 * Calls the completion listener on the executor's thread, rechecking it under the lock.
 */
final class CompleteDispatchRunnable implements Runnable {
    final OnCompleteListenerRegistration registration;

    CompleteDispatchRunnable(OnCompleteListenerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public final void run() {
        synchronized(OnCompleteListenerRegistration.getLock(this.registration)) {
            if (OnCompleteListenerRegistration.getListener(this.registration) != null) {
                OnCompleteListenerRegistration.getListener(this.registration)
                    .onComplete();
            }
        }
    }
}
