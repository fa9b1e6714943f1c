/*
 * Runs a continueWith continuation for a finished task and settles the downstream TaskImpl. A
 * canceled source makes the downstream task canceled, a returned value becomes its result, and a
 * thrown exception becomes its failure.
 */
package app.tasks;

final class ContinuationRunnable implements Runnable {
    final ContinuationListener registration;
    final Task task;

    ContinuationRunnable(ContinuationListener listener, Task task) {
        this.registration = listener;
        this.task = task;
    }

    @Override
    public final void run() {
        // A canceled source skips the continuation entirely. trySetCanceled leaves an
        // already-completed downstream task unchanged.
        if (this.task.isCanceled()) {
            ContinuationListener.getTaskSource(this.registration).trySetCanceled();
        } else {
            Object result;
            try {
                result = ContinuationListener.getContinuation(this.registration)
                    .then(this.task);
            } catch (TaskRuntimeException e) {
                // The wrapper from getResult on a failed source is unwrapped, so the original
                // exception reaches the downstream task.
                if (e.getCause() instanceof Exception) {
                    ContinuationListener.getTaskSource(this.registration).setException((Exception)e.getCause());
                } else {
                    ContinuationListener.getTaskSource(this.registration).setException(e);
                }

                return;
            } catch (Exception e) {
                ContinuationListener.getTaskSource(this.registration).setException(e);
                return;
            }

            ContinuationListener.getTaskSource(this.registration).setResult(result);
        }
    }
}
