package app.analytics2;

import android.os.Bundle;

import java.util.EnumMap;

public final class ConsentSettings {

  /**
   * These ints back equals and hashCode, so two unset statuses compare equal.
   */
  private static final int UNINITIALIZED = 0;
  private static final int GRANTED = 1;
  private static final int DENIED = 2;

  /**
   * Both statuses unset, which isAllowed treats as allowed.
   */
  public static final ConsentSettings DEFAULT =
      new ConsentSettings(null, null);

  private final EnumMap<ConsentType, Boolean> statuses =
      new EnumMap<>(ConsentType.class);

  /** Construct ConsentSettings with the given ad storage and analytics storage statuses. */
  public ConsentSettings(final Boolean adStorage, final Boolean analyticsStorage) {
    this.statuses.put(ConsentType.AD_STORAGE, adStorage);
    this.statuses.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
  }

  /** Returns the first consent value in the bundle that is neither "granted" nor "denied". */
  public static String extractStatus(final Bundle bundle) {
    for (final ConsentType type : ConsentType.VALUES) {
      if (bundle.containsKey(type.key)) {
        final String value = bundle.getString(type.key);
        if (null != value) {
          if (null == parseStatus(value)) {
            return value;
          }
        }
      }
    }
    return null;
  }

  /** Maps a consent status to its int value. */
  static final int toInt(final Boolean status) {
    if (status == null) {
      return UNINITIALIZED;
    }
    return status ? GRANTED : DENIED;
  }

  /**
   * Matching is exact and case-sensitive, so "Granted" gives null, the same as unset.
   */
  private static Boolean parseStatus(final String value) {
    if (value == null) {
      return null;
    }
    if (value.equals("granted")) {
      return true;
    }
    if (value.equals("denied")) {
      return false;
    }
    return null;
  }

  /**
   * Types missing from the bundle get a null status rather than being left out of the map.
   */
  public static ConsentSettings fromBundle(final Bundle bundle) {
    if (bundle == null) {
      return DEFAULT;
    }
    final EnumMap<ConsentType, Boolean> statuses = new EnumMap<>(ConsentType.class);
    for (final ConsentType consentType : ConsentType.VALUES) {
      statuses.put(consentType, parseStatus(bundle.getString(consentType.key)));
    }
    return new ConsentSettings(statuses);
  }

  public static boolean isLessOrEqual(final int a, final int b) {
    return a <= b;
  }

  /**
   * Status characters start at index 2, after a two-character prefix such as "G1". Example: "G110"
   * gives AD_STORAGE granted and ANALYTICS_STORAGE denied.
   */
  public static ConsentSettings parseSettings(final String str) {
    final EnumMap<ConsentType, Boolean> result = new EnumMap<>(ConsentType.class);
    if (str != null) {
      for (int i = 0; i < ConsentType.VALUES.length; i++) {
        final ConsentType type = ConsentType.VALUES[i];
        Boolean status = null;
        // A type past the end of the string gets no map entry; any character other than '0' or '1'
        // stores null.
        if (2 + i < str.length()) {
          switch (str.charAt(2 + i)) {
            case '0':
              status = false;
              break;
            case '1':
              status = true;
              break;
          }
          result.put(type, status);
        }
      }
    }
    return new ConsentSettings(result);
  }

  public ConsentSettings(final EnumMap<ConsentType, Boolean> statuses) {
    this.statuses.putAll(statuses);
  }

  /**
   * Create a new ConsentSettings containing the most conservative consent statuses between this
   * and the other ConsentSettings object. I.e. for each ConsentType key store a granted value only
   * when both values are granted.
   */
  public final ConsentSettings intersect(final ConsentSettings other) {
    final EnumMap<ConsentType, Boolean> statuses = new EnumMap<>(ConsentType.class);
    for (final ConsentType type : ConsentType.VALUES) {
      Boolean value = this.statuses.get(type);
      final Boolean otherValue = other.statuses.get(type);
      // An unset side takes the other side's value, so intersecting with DEFAULT returns the same
      // statuses.
      if (value == null) {
        value = otherValue;
      } else if (otherValue != null) {
        // Granted survives only when both sides are granted; one denial makes the result denied.
        value = value && otherValue;
      }
      statuses.put(type, value);
    }
    return new ConsentSettings(statuses);
  }


  /**
   * Get whether the provided type should be considered enabled by the ConsentSettings. If there is
   * no stored setting for ConsentType, defaults to enabled.
   */
  public final boolean isAllowed(final ConsentType type) {
    final Boolean value = this.statuses.get(type);
    // Null counts as allowed, so only an explicit denial blocks.
    return null == value || value;
  }

  public final Boolean getAdStorage() {
    return this.statuses.get(ConsentType.AD_STORAGE);
  }

  public final Boolean getAnalyticsStorage() {
    return this.statuses.get(ConsentType.ANALYTICS_STORAGE);
  }

  /** Check if every consent status equals the one stored in the other ConsentSettings. */
  @Override
  public final boolean equals(final Object obj) {
    if (!(obj instanceof ConsentSettings)) {
      return false;
    }
    final ConsentSettings other = (ConsentSettings) obj;
    for (final ConsentType type : ConsentType.VALUES) {
      // Comparing through toInt makes a missing key and a null value equal.
      if (toInt(this.statuses.get(type)) != toInt(other.statuses.get(type))) {
        return false;
      }
    }
    return true;
  }

  /** Convert a ConsentSettings object to a string of "G1" followed by '1', '0' or '-' per type. */
  public final String toSettingsString() {
    // The output is the form parseSettings reads back: "G1" first, then one character per type in
    // VALUES order.
    final StringBuilder result = new StringBuilder("G1");
    for (final ConsentType type : ConsentType.VALUES) {
      final Boolean value = this.statuses.get(type);
      result.append(
          value == null ? '-' : value ? '1' : '0');
    }
    return result.toString();
  }

  @Override
  public final int hashCode() {
    // Every type is hashed, as equals compares every type, so a missing key and a null value hash
    // the same.
    int result = 17;
    for (final ConsentType type : ConsentType.VALUES) {
      result = 31 * result + toInt(this.statuses.get(type));
    }
    return result;
  }

  /**
   * Check if there is any denied consent type in given list of consentTypes in this consent
   * settings when comparing with the other ConsentSettings object.
   */
  public final boolean hasDenialIn(final ConsentSettings other,
      final ConsentType... consentTypes) {
    for (final ConsentType type : consentTypes) {
      final Boolean value = this.statuses.get(type);
      final Boolean otherValue = other.statuses.get(type);
      // Identity comparison works because autoboxed false is always Boolean.FALSE. A denial
      // already present in other does not count.
      if (value == Boolean.FALSE && otherValue != Boolean.FALSE) {
        return true;
      }
    }
    return false;
  }

  public final ConsentSettings withFallback(final ConsentSettings other) {
    final EnumMap<ConsentType, Boolean> result =
        new EnumMap<>(ConsentType.class);
    for (final ConsentType type : ConsentType.VALUES) {
      Boolean value = this.statuses.get(type);
      // A status that is set here wins, even when it is denied, over other's value.
      if (null == value) {
        value = other.statuses.get(type);
      }
      result.put(type, value);
    }
    return new ConsentSettings(result);
  }

  /**
   * Check if there is any denied consent type in this consent settings when comparing with the
   * other ConsentSettings object.
   */
  public final boolean isDeniedBy(final ConsentSettings other) {
    // Only keys stored in this map are checked.
    return this.hasDenialIn(other, this.statuses.keySet().toArray(new ConsentType[0]));
  }

  @Override
  public final String toString() {
    final StringBuilder result = new StringBuilder("settings: ");
    for (int i = 0; i < ConsentType.VALUES.length; ++i) {
      final ConsentType type = ConsentType.VALUES[i];
      if (i != 0) {
        result.append(", ");
      }
      result.append(type.name());
      result.append("=");
      final Boolean value = this.statuses.get(type);
      result.append(value == null ? "uninitialized" : true == value ? "granted" : "denied");
    }
    return result.toString();
  }

}
