/*
 * Stops any call with an IllegalStateException, whatever context, editor or tag is passed.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsGuard {
  /** Always rejects world-readable shared preferences. */
  public static void rejectWorldReadable(Context context, SharedPreferences.Editor editor, String tag) {
    throw new IllegalStateException("world-readable shared preferences should only be used by apk");
  }

}
