/*
 * Static helpers that build ClientProviderImpl instances. createDefault passes ApiKey.EMPTY as the
 * key.
 */
package app.connect;

import android.content.Context;

public abstract class ClientFactories {

    public static ClientProvider createDefault(Context context) {
        return create(context, ApiKey.EMPTY);
    }

    public static ClientProvider create(Context context, ApiKey key) {
        return new app.client.ClientProviderImpl(context, key);
    }

}
