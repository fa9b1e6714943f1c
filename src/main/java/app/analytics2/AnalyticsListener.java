/*
 * Declares one callback that receives an event's origin, name, parameter bundle and creation
 * timestamp.
 */
package app.analytics2;

import android.os.Bundle;

public interface AnalyticsListener {
  public void onEvent(
      final String origin, final String name, final Bundle params, final long creationTimestamp);
}
