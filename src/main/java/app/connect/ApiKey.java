/*
 * Wraps an optional key string as API options, comparing and hashing by that key alone and
 * exporting it into a Bundle.
 */
package app.connect;

import android.os.Bundle;

import app.api.Api;

public class ApiKey  implements Api.ApiOptions  {

    /**
     * Built from a fresh builder, so its key is null.
     */
    public static final ApiKey EMPTY = builder().build();

    ApiKey(String str, ApiKeyMarker marker) {
        this.key = str;
    }


    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ApiKey)) {
            return false;
        }
        ApiKey other = (ApiKey) obj;
        return ObjectUtils.equal(this.key, other.key);
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null key gives 31; because both use only the key,
        // equals and hashCode agree.
        return ObjectUtils.hash(this.key);
    }

    public static ApiKeyBuilder builder() {
        return new ApiKeyBuilder();
    }

    private final String key;

    public static class ApiKeyBuilder {
        private ApiKeyBuilder() {
        }

        private String key;

        public ApiKey build() {
            return new ApiKey(key, null);
        }

    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        String str = this.key;
        // A null key yields an empty Bundle rather than an entry under "api".
        if (str != null) {
            bundle.putString("api", str);
        }
        return bundle;
    }
}
