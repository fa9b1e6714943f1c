/*
 * Runs a Callable and records its outcome on a TaskImpl. A returned value becomes the task's
 * result, and anything thrown becomes the task's exception.
 */
package app.tasks;

import java.util.concurrent.Callable;

final class CallableRunnable implements Runnable {
    final TaskImpl taskSource;
    final Callable callable;

    CallableRunnable(TaskImpl source, Callable callable) {
        this.taskSource = source;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            this.taskSource.setResult(this.callable.call());
        } catch (Exception e) {
            this.taskSource.setException(e);
        } catch (Throwable e) {
            // A non-Exception throwable, such as an Error, is wrapped in a RuntimeException
            // because setException accepts only an Exception.
            this.taskSource.setException(new RuntimeException(e));
        }
    }
}
