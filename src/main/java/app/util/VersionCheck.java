/*
 * Answers Android API-level questions. The four isAtLeastApi methods return true without a check;
 * the rest compare Build.VERSION.SDK_INT with a VERSION_CODES constant, so results depend only on
 * the running device.
 */
package app.util;

import android.os.Build;

/** Version checks. */
public abstract class VersionCheck {

  /**
   * Returns a constant true; SDK_INT is never read.
   */
  public static boolean isAtLeastApi1() {
    return true;
  }

  public static boolean isAtLeastApi2() {
    return true;
  }

  public static boolean isAtLeastApi3() {
    return true;
  }

  public static boolean isAtLeastApi4() {
    return true;
  }

  public static boolean isAtLeastKitKatWatch() {
    // For example, a device with SDK_INT equal to KITKAT_WATCH passes, since the comparison is
    // inclusive.
    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH;
  }

  public static boolean isAtLeastLollipop() {
    return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isAtLeastMarshmallow() {
    return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isAtLeastNougat() {
    return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean isAtLeastOreo() {
    return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  public static boolean isAtLeastQ() {
    return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  public static boolean isAtLeastR() {
    return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
  }

}
