/*
 * Runs a continueWithTask continuation and links the task it returns to the bridge's downstream
 * TaskImpl. Anything the continuation throws fails that TaskImpl directly. Otherwise the bridge
 * listens to the returned task for success, failure and cancel.
 */
package app.tasks;

final class ChainedTaskRunnable implements Runnable {
    final TaskCompletionBridge bridge;
    final Task task;

    ChainedTaskRunnable(TaskCompletionBridge bridge, Task task) {
        this.bridge = bridge;
        this.task = task;
    }

    @Override
    public final void run() {
        Task next;
        try {
            next = (Task)TaskCompletionBridge.getContinuation(this.bridge).then(this.task);
        } catch (TaskRuntimeException e) {
            // The wrapper that getResult throws for a failed task is unwrapped, so the original
            // Exception is stored instead of the wrapper.
            if (e.getCause() instanceof Exception) {
                TaskCompletionBridge.getTaskSource(this.bridge).setException((Exception)e.getCause());
            } else {
                TaskCompletionBridge.getTaskSource(this.bridge).setException(e);
            }

            return;
        } catch (Exception e) {
            TaskCompletionBridge.getTaskSource(this.bridge).setException(e);
            return;
        }

        if (next == null) {
            // A continuation that returns null fails the downstream task with this
            // NullPointerException.
            this.bridge.onFailure(new NullPointerException("Continuation returned null"));
        } else {
            next.addOnSuccessListener(TaskExecutors.DIRECT_EXECUTOR, this.bridge);
            next.addOnFailureListener(TaskExecutors.DIRECT_EXECUTOR, this.bridge);
            next.addOnCanceledListener(TaskExecutors.DIRECT_EXECUTOR, this.bridge);
        }
    }
}
