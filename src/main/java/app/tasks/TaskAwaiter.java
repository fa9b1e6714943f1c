/*
 * Blocks a thread until a task settles. A success, failure or cancel callback counts the
 * single-count latch down. await reports whether that happened before the timeout ran out.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TaskAwaiter implements TaskListener {
    private final CountDownLatch latch;

    TaskAwaiter(TaskUtils utils) {
        this.latch = new CountDownLatch(1);
    }

    @Override
    public final void onFailure(Exception exception) {
        this.latch.countDown();
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }

    @Override
    public final void onSuccess(Object result) {
        this.latch.countDown();
    }

    public final boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return this.latch.await(timeout, unit);
    }
}
