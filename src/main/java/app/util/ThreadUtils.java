package app.util;

import android.os.Looper;

/** Helper static class to perform runtime checks. */
public abstract class ThreadUtils {
  public static boolean isMainThread() {
    // myLooper() is null on threads without a looper, which then differs from the main looper.
    return Looper.getMainLooper() == Looper.myLooper();
  }
}
