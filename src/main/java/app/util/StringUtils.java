/*
 * Treats null, empty and whitespace-only strings as blank. trim strips characters up to U+0020.
 */
package app.util;

import java.util.regex.Pattern;

public abstract class StringUtils {
  private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");
  public static boolean isBlank(String str) {
    return str == null || str.trim().isEmpty();
  }
}
