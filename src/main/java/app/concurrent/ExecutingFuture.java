/*
 * Extends Future with an execute method that takes a Runnable and an Executor.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutingFuture<V> extends Future<V> {

  void execute(final Runnable task, final Executor executor);

}
