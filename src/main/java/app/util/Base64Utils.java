/*
 * Encodes bytes as Base64 text with android.util.Base64, and returns null when given null bytes.
 */
package app.util;

public abstract class Base64Utils {

  public static String encodeToBase64(byte[] bytes) {
    if ((bytes == null)) {
      return null;
    } else {
      return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
    }
  }

  public static String encodeToUrlSafeBase64(byte[] bytes) {
    if ((bytes == null)) {

      return null;
    } else {

      // URL_SAFE uses - and _ in place of + and /, NO_WRAP omits line breaks and NO_PADDING omits
      // trailing '='. The DEFAULT flag above keeps both padding and line breaks.
      return android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }
  }
}
