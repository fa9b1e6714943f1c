/*
 * Producer-side handle that creates a TaskImpl and hands it out as a Task. The set methods throw
 * if the task is already complete, while the try methods return false instead.
 */
package app.tasks;

public class TaskCompletionSource {
    private final TaskImpl task = new TaskImpl();

    public void setResult(Object result) {
        this.task.setResult(result);
    }

    public Task getTask() {
        return this.task;
    }

    public boolean trySetException(Exception exception) {
        return this.task.trySetException(exception);
    }

    public boolean trySetResult(Object result) {
        return this.task.trySetResult(result);
    }

    public void setException(Exception exception) {
        this.task.setException(exception);
    }
}
