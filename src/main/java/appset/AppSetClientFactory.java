/*
 * Supplies the client that the API framework connects through: buildClient wraps the connection
 * arguments in an AppSetServiceClient, which AppSetRemoteCall later casts back to reach the
 * service proxy.
 */
package appset;

import android.content.Context;
import android.os.Looper;

import app.api.ApiDefinition;
import app.calls.ConnectionFailureListener;
import app.calls.ConnectionListener;
import app.connect.AccountRequest;

final class AppSetClientFactory extends ApiDefinition.ClientBuilder {
    @Override // app.api.ApiDefinition.ClientBuilder
    public final ApiDefinition.RemoteClient buildClient(Context context, Looper looper, AccountRequest accountRequest, Object obj, ConnectionListener connectionListener, ConnectionFailureListener connectionFailureListener) {
        return new AppSetServiceClient(context, looper, accountRequest, connectionListener, connectionFailureListener);
    }
}
