/*
 * Public contract of an asynchronous outcome. Callers query completion state, read the result or
 * exception, and attach listeners that fire on an executor. They can also chain continuations:
 * continueWith maps a finished task to a value, and continueWithTask maps it to another task. Both
 * chaining methods produce a new downstream task.
 */
package app.tasks;

import java.util.concurrent.Executor;

public abstract class Task {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract Task addOnCompleteListener(Executor executor, OnCompleteListener listener);

    public abstract Exception getException();

    public abstract Object getResult();

    public abstract Task continueWith(Continuation continuation);

    public abstract Task addOnCanceledListener(Executor executor, OnCanceledListener listener);

    public abstract Task continueWith(Executor executor, Continuation continuation);

    public abstract boolean isCanceled();

    public abstract Task addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task addOnCompleteListener(OnCompleteListener listener);

    public abstract Task continueWithTask(Executor executor, Continuation continuation);

    public abstract Task addOnSuccessListener(Executor executor, OnSuccessListener listener);
}
