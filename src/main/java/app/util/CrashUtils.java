/*
 * Checks a context and a throwable for null, and reports false whether or not the check passes.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Preconditions;

public abstract class CrashUtils {
  private static final String[] IGNORED_PREFIXES = { "android.",
      "com.android.",
      "dalvik.",
      "java.",
      "javax." };

  /** Only validates its arguments; always returns false. */
  public static boolean addExceptionToDropBox(Context context, Throwable throwable) {
    try {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(throwable);

      return false;
    } catch (Exception e) {
      Log.e("CrashUtils", "Error adding exception to DropBox!", e);
      return false;
    }
  }
}
