/*
 * Declares one callback that takes an Android Context and an Intent.
 */
package app.analytics2;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
  void onReceive(Context context, Intent intent);
}
