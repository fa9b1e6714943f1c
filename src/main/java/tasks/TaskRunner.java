/*
 * Queues runnables on the main looper through one shared Handler; execute returns before the
 * runnable runs.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    public static void execute(Runnable runnable) {
        MAIN.post(runnable);
    }
}
