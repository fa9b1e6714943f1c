/*
 * Holds one task's outcome and its queued listeners. The task completes once, through a set or
 * try-set method. That method records the result, exception or cancellation under the lock, then
 * drains the listener queue. Listeners added after completion are dispatched straight away by
 * drainIfCompleted. Every drain starts after the lock is released, so listener code and executors
 * run without this task's lock. Reads of the outcome take the same lock, and getResult throws for
 * unfinished, canceled or failed tasks.
 */
package app.tasks;

import androidx.core.util.Preconditions;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class TaskImpl extends Task {
    /**
     * Guards completed, result and exception, and the single switch to complete.
     */
    private final Object lock = new Object();
    private final ListenerQueue listenerQueue = new ListenerQueue();
    /**
     * Set by whichever set or try-set call wins first, and never cleared.
     */
    private boolean completed;
    /**
     * Volatile so that isCanceled can read it without the lock. It is only set together with
     * completed.
     */
    private volatile boolean canceled;
    private Object result;
    private Exception exception;

    /**
     * Listeners queued before completion are dispatched by the completing setter, and this covers
     * listeners queued after. For example, addOnSuccessListener on a task that already has a
     * result dispatches immediately.
     */
    private final void drainIfCompleted() {
        synchronized(this.lock) {
            if (!this.completed) {
                return;
            }
        }

        this.listenerQueue.drain(this);
    }

    private final void checkCompleted() {
        // Throws IllegalStateException while the task is unfinished.
        Preconditions.checkState(this.completed, "Task is not yet complete");
    }

    private final void checkNotCanceled() {
        if (this.canceled) {
            throw new CancellationException("Task is already canceled.");
        }
    }

    private final void checkNotComplete() {
        if (this.completed) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    @Override
    public final Task addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        // Enqueue comes before the completion check, so an entry is drained either here or by a
        // setter that completes in between, and is never skipped.
        this.listenerQueue.enqueue(new OnCompleteListenerRegistration(executor, listener));
        this.drainIfCompleted();
        return this;
    }

    @Override
    public final Exception getException() {
        synchronized(this.lock) {
            return this.exception;
        }
    }

    @Override
    public final Task continueWith(Executor executor, Continuation continuation) {
        // The downstream task is returned at once and settled later by a ContinuationRunnable.
        TaskImpl next = new TaskImpl();
        this.listenerQueue.enqueue(new ContinuationListener(executor, continuation, next));
        this.drainIfCompleted();
        return next;
    }

    /**
     * Same as continueWith with an executor, run on the main thread.
     */
    @Override
    public final Task continueWith(Continuation continuation) {
        return this.continueWith(TaskExecutors.MAIN_THREAD_EXECUTOR, continuation);
    }

    @Override
    public final boolean isSuccessful() {
        synchronized(this.lock) {
            // Cancellation or a stored exception makes a complete task unsuccessful. For example,
            // after trySetCanceled, completed is true but this returns false.
            return this.completed && !this.canceled && this.exception == null;
        }
    }

    public final void setException(Exception exception) {
        // A null exception is rejected before locking, so it never marks the task complete.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.lock) {
            // Unlike trySetException, a second completion throws IllegalStateException instead of
            // returning false.
            this.checkNotComplete();
            this.completed = true;
            this.exception = exception;
        }

        // Draining happens outside the lock, so listener code and executors run without holding
        // it.
        this.listenerQueue.drain(this);
    }

    @Override
    public final Task addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        this.listenerQueue.enqueue(new OnCanceledListenerRegistration(executor, listener));
        this.drainIfCompleted();
        return this;
    }

    @Override
    public final Task continueWithTask(Executor executor, Continuation continuation) {
        TaskImpl next = new TaskImpl();
        // The bridge settles next only after the task returned by the continuation finishes.
        this.listenerQueue.enqueue(new TaskCompletionBridge(executor, continuation, next));
        this.drainIfCompleted();
        return next;
    }

    @Override
    public final boolean isComplete() {
        synchronized(this.lock) {
            return this.completed;
        }
    }

    public final boolean trySetResult(Object result) {
        synchronized(this.lock) {
            // Returns false and keeps the existing outcome when the task has already finished in
            // any way, including cancellation.
            if (this.completed) {
                return false;
            }

            this.completed = true;
            // A null result is accepted and still counts as success.
            this.result = result;
        }

        this.listenerQueue.drain(this);
        return true;
    }

    @Override
    public final Task addOnFailureListener(Executor executor, OnFailureListener listener) {
        this.listenerQueue.enqueue(new OnFailureListenerRegistration(executor, listener));
        this.drainIfCompleted();
        return this;
    }

    @Override
    public final boolean isCanceled() {
        // Read without the lock; the volatile field makes a recorded cancellation visible to other
        // threads.
        return this.canceled;
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.lock) {
            // Same rule as trySetResult: a finished task keeps its outcome and the call reports
            // false.
            if (this.completed) {
                return false;
            }

            this.completed = true;
            this.exception = exception;
        }

        this.listenerQueue.drain(this);
        return true;
    }

    @Override
    public final Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        this.listenerQueue.enqueue(new OnSuccessListenerRegistration(executor, listener));
        this.drainIfCompleted();
        return this;
    }

    public final boolean trySetCanceled() {
        synchronized(this.lock) {
            // Cancellation applies only before completion. A task that already succeeded or failed
            // keeps that outcome.
            if (this.completed) {
                return false;
            }

            this.completed = true;
            this.canceled = true;
        }

        this.listenerQueue.drain(this);
        return true;
    }

    @Override
    public final Object getResult() {
        synchronized(this.lock) {
            // The checks run in this order. An unfinished task throws IllegalStateException, then
            // a canceled one throws CancellationException, then a failed one throws
            // TaskRuntimeException wrapping the stored exception.
            this.checkCompleted();
            this.checkNotCanceled();
            if (this.exception != null) {
                throw new TaskRuntimeException(this.exception);
            } else {
                return this.result;
            }
        }
    }

    @Override
    public final Task addOnCompleteListener(OnCompleteListener listener) {
        // With no executor given, the listener runs on the main thread through its Handler.
        this.listenerQueue.enqueue(new OnCompleteListenerRegistration(TaskExecutors.MAIN_THREAD_EXECUTOR, listener));
        this.drainIfCompleted();
        return this;
    }

    public final void setResult(Object result) {
        synchronized(this.lock) {
            // Throws if the task is already complete, so calling setResult twice, or after
            // cancellation, is an error.
            this.checkNotComplete();
            this.completed = true;
            this.result = result;
        }

        this.listenerQueue.drain(this);
    }
}
