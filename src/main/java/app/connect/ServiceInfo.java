/*
 * An immutable record of a service package's name, signature string and version code, plus a
 * boolean flag. It is read through package-private getters.
 */
package app.connect;

public final class ServiceInfo {

    private final String packageName;
    private final String signature;
    private final int versionCode;
    private final boolean debuggable;

    public ServiceInfo(String packageName, String signature, boolean debuggable, int versionCode, boolean forClient) {
        this.packageName = packageName;
        this.signature = signature;
        this.versionCode = versionCode;
        this.debuggable = forClient;
    }

    /**
     * Getters are package-private, so only classes in app.connect can read these values.
     */
    final String getSignature() {
        return signature;
    }

    final int getVersionCode() {
        return this.versionCode;
    }

    final boolean isDebuggable() {
        return debuggable;
    }

    final String getPackageName() {
        return packageName;
    }

}
