/*
 * Helpers for Android bundles: one reads a value that must match a type and falls back to a
 * default when absent, and the other stores a value under the fixed key "value".
 */
package app.analytics2;

import android.os.Bundle;

public abstract class BundleUtils {

  /** @return existing value or fallback */
  public static Object getValueOrDefault(
      final Bundle data, final String key, final Class<?> type,
      final Object fallback) {
    final Object result = data.get(key);
    if (null == result) {
      return fallback;
    }
    // isAssignableFrom accepts subclasses too, so asking for Number.class accepts a stored Long; a
    // key that is missing or maps to null has already returned the fallback.
    if (type.isAssignableFrom(result.getClass())) {
      return result;
    }
    throw new IllegalStateException(String.format(
        "Invalid conditional user property field type. '%s' expected [%s] but was [%s]", key,
        type.getCanonicalName(), result.getClass().getCanonicalName()));
  }

  /** set value based on it's type */
  public static void putValue(final Bundle bundle, final Object value) {
    if (value instanceof Double) {
      bundle.putDouble("value", (double) value);
    } else if (value instanceof Long) {
      bundle.putLong("value", (long) value);
    } else {
      // Any type other than Double or Long is stored as text, so an Integer 5 is stored as the
      // string "5".
      bundle.putString("value", value.toString());
    }
  }
}
