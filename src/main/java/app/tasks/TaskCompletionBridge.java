/*
 * Queue entry created by continueWithTask that links two tasks. On dispatch it runs a
 * ChainedTaskRunnable on its executor. The task returned by the continuation then calls back into
 * this object as its success, failure and cancel listener. Each callback copies that outcome into
 * the downstream TaskImpl.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class TaskCompletionBridge implements OnSuccessListener, OnFailureListener, OnCanceledListener, ListenerRegistration {
    private final Executor executor;
    private final Continuation continuation;
    private final TaskImpl taskSource;

    public TaskCompletionBridge(Executor executor, Continuation continuation, TaskImpl taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }

    static Continuation getContinuation(TaskCompletionBridge bridge) {
        return bridge.continuation;
    }

    static TaskImpl getTaskSource(TaskCompletionBridge bridge) {
        return bridge.taskSource;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Also called directly when the continuation returns null. setException throws if the
        // downstream task is already complete.
        this.taskSource.setException(exception);
    }

    /**
     * Reached for a returned task that was canceled, because OnCanceledListenerRegistration fires
     * only on cancellation.
     */
    @Override
    public final void onCanceled() {
        this.taskSource.trySetCanceled();
    }

    @Override
    public final void onSuccess(Object result) {
        this.taskSource.setResult(result);
    }

    @Override
    public final void dispatch(Task task) {
        this.executor.execute(new ChainedTaskRunnable(this, task));
    }
}
