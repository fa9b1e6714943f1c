/*
 * Queue entry created by TaskImpl.continueWith. When the source task is drained, it passes that
 * task to a ContinuationRunnable on the chosen executor. The runnable then settles the downstream
 * TaskImpl. The static getters give the runnable access to the private fields.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ContinuationListener implements ListenerRegistration {
    private final Executor executor;
    private final Continuation continuation;
    private final TaskImpl taskSource;

    public ContinuationListener(Executor executor, Continuation continuation, TaskImpl taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }

    static TaskImpl getTaskSource(ContinuationListener listener) {
        return listener.taskSource;
    }

    static Continuation getContinuation(ContinuationListener listener) {
        return listener.continuation;
    }

    @Override
    public final void dispatch(Task task) {
        this.executor.execute(new ContinuationRunnable(this, task));
    }
}
