/*
 * Delivers a cancel callback on the registration's executor. It reads the listener under the
 * registration's lock, skips the call when the listener is null, and holds that lock while
 * onCanceled runs.
 */
package app.tasks;

final class CanceledDispatchRunnable implements Runnable {
    final OnCanceledListenerRegistration registration;

    CanceledDispatchRunnable(OnCanceledListenerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public final void run() {
        synchronized(OnCanceledListenerRegistration.getLock(this.registration)) {
            if (OnCanceledListenerRegistration.getListener(this.registration) != null) {
                OnCanceledListenerRegistration.getListener(this.registration)
                    .onCanceled();
            }
        }
    }
}
