/*
 * Serves Clock readings from System and SystemClock through one shared instance. The constructor
 * is private, so getInstance is the only way to obtain it.
 */
package app.util;

import android.os.SystemClock;

public class ClockSource implements Clock {

  private ClockSource() {}

  private static final ClockSource INSTANCE = new ClockSource();

  public static Clock getInstance() {
    return INSTANCE;
  }

  @Override
  public final long nanoTime() {
    return System.nanoTime();
  }

  @Override
  public final long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  @Override
  public final long elapsedRealtime() {
    // Milliseconds since boot, counting time spent in deep sleep.
    return SystemClock.elapsedRealtime();
  }
}
