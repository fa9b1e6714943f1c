/*
 * Receives a failure as an Exception through its single method, onError.
 */
package app.tasks2;

public interface ExceptionCallback {
  void onError(Exception e);
}
