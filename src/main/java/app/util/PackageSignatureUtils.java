package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class PackageSignatureUtils {

  /**
   * Returns the SHA1 hash of the package signature of the given package. Returns null if the
   * package does not have exactly one signature or no SHA1 digest is available.
   */
  public static byte[] getSignatureSha1(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    // Note getPackageInfo expects a package name, not an authority.
    PackageInfo packageInfo = context.getPackageManager()
        .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    // Apps with no signature or with more than one give null rather than a hash of only the first.
    if (((packageInfo.signatures == null) || !(packageInfo.signatures.length == 1))) {
      return null;
    }

    MessageDigest sha1Digester = getMessageDigest("SHA1");
    if (((sha1Digester == null))) {
      return null;
    }
    return sha1Digester.digest(packageInfo.signatures[0].toByteArray());
  }

  /**
   * Returns a digest for the given algorithm, trying up to twice. Returns null if it cannot be
   * instantiated.
   */
  public static MessageDigest getMessageDigest(String digestType) {
    // Tries getInstance at most twice; if both fail the result is null.
    for (int i = 0; i < 2; ++i) {
      try {
        MessageDigest digest = MessageDigest.getInstance(digestType);
        if (digest != null) {
          return digest;
        }
      } catch (NoSuchAlgorithmException e) {
        // Retry
      }

    }

    return null;
  }
}
