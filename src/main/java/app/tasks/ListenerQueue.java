/*
 * Holds one task's pending listener registrations and dispatches them in insertion order once the
 * task is done. The running flag allows only one drainer at a time. A drain call that finds one
 * already running returns at once, and the active loop picks up any entries enqueued in the
 * meantime.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue {
    private Queue queue;
    private boolean running;
    private final Object lock = new Object();

    public final void enqueue(ListenerRegistration registration) {
        synchronized(this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque();
            }

            this.queue.add(registration);
        }
    }

    public final void drain(Task task) {
        synchronized(this.lock) {
            // The queue is created lazily, so a task that never had listeners has nothing to
            // drain.
            if (this.queue == null) {
                return;
            }

            if (this.running) {
                return;
            }

            this.running = true;
        }

        while(true) {
            ListenerRegistration registration;
            synchronized(this.lock) {
                registration = (ListenerRegistration)this.queue.poll();
                if (registration == null) {
                    this.running = false;
                    return;
                }
            }

            // Dispatch happens outside the lock, so other threads can enqueue while a registration
            // runs.
            registration.dispatch(task);
        }
    }
}
