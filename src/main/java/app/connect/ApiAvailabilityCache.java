/*
 * Caches availability error codes in a SparseIntArray keyed by minimum APK version, and asks the
 * ErrorResolver only when the cache has no answer. A cached 0 for a higher version counts as proof
 * that a lower requirement is also met. clear() empties the cache, so every later lookup resolves
 * again.
 */
package app.connect;

import android.content.Context;
import android.util.SparseIntArray;

import app.api.Api;
import app.common.ErrorResolver;

public final class ApiAvailabilityCache {
    private final SparseIntArray errorCodes = new SparseIntArray();
    private ErrorResolver resolver;

    public ApiAvailabilityCache(ErrorResolver resolver) {
        Preconditions.checkNotNull(resolver);
        this.resolver = resolver;
    }

    public final void clear() {
        errorCodes.clear();
    }

    public final int getCachedResult(Context context, int version) {
        // -1 means the version is not cached. Every other stored value is a code that a lookup
        // produced.
        return errorCodes.get(version, -1);
    }

    public final int getErrorCode(Context context, Api.ApiRequest request) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(request);
        if (!request.requiresGooglePlayServices()) {
            // Requests that do not need the service always get 0, and that result is never cached.
            return 0;
        } else {
            int minApkVersion = request.getMinApkVersion();
            int result = getCachedResult(context, minApkVersion);
            if (result == -1) {
                int missing = -1;
                int index = 0;

                // A newer version already known to be available also satisfies this one.
                while (true) {
                    if (index >= errorCodes.size()) {
                        result = missing;
                        break;
                    }

                    int key = errorCodes.keyAt(index);
                    // Example: with 20 → 0 cached, a request for version 10 finds key 20 > 10 with
                    // code 0. It gets 0 without calling the resolver, and 10 → 0 is then stored.
                    if (key > minApkVersion && errorCodes.get(key) == 0) {
                        result = 0;
                        break;
                    }

                    ++index;
                }

                if (result == -1) {
                    result = resolver.resolveErrorCode(context, minApkVersion);
                }

                // Whichever path produced the result, it is stored under the requested version, so
                // an identical later request is answered by getCachedResult.
                errorCodes.put(minApkVersion, result);
            }

            return result;
        }
    }
}
