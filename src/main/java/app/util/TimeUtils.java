package app.util;

public abstract class TimeUtils {

  /**
   * Converts millis to seconds as an int; -1 stays -1.
   */
  public static int toSeconds(int millis) {

    // -1 is kept as a marker; any other value is truncated toward zero, e.g. 1999 becomes 1.
    if ((millis == -1)) {

      return -1;
    }

    return millis / 1000;
  }
}
