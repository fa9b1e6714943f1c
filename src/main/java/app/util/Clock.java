/*
 * Declares three time readings, which ClockSource serves from the system clocks.
 */
package app.util;

public interface Clock {

  long nanoTime();
  long currentTimeMillis();
  long elapsedRealtime();
}
