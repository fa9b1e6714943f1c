/*
 * An abstract task that exposes a priority, a code and a result. forResult wraps a ready result in
 * a SimpleTask with DEFAULT priority.
 */
package app.tasks2;

public abstract class Task {

  public static Task forResult(Object result) {
    return new SimpleTask(null, result, Priority.DEFAULT);
  }

  public abstract Priority getPriority();
  public abstract Integer getCode();
  public abstract Object getResult();
}
