/*
 * Base client for APIs tied to an account and a set of scopes, with all of these taken from an
 * AccountRequest at construction. The constructors adapt the listener types to BaseGmsClient's
 * callback interfaces. They also pass the request's session id as the service identifier, which
 * becomes the start-service action. Scopes are checked by validateScopes and later handed to
 * getRemoteService by the default ConnectionAdapter through getScopes.
 */
package app.connect;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import common.ApiAvailabilityManager;
import api.Api;
import api.GoogleApiClient;
import listeners.ClientConnectionCallbacks;
import listeners.ClientConnectionFailedListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class ScopedGmsClient extends BaseGmsClient implements Api.ScopedClient {
    final private Account account;
    final private Set scopes;
    final private AccountRequest accountRequest;

    @Override
    protected final Executor getConnectionExecutor() { return null; }

    @Override
    public final Account getAccount() { return this.account; }
    
    @Override
    protected final Set getScopes() {
        return this.scopes;
    }

    @Override
    public Set getRequestedScopes() {
        // Reports the scopes only when sign-in is required; otherwise it returns an empty set.
        return this.requiresSignIn() ? this.scopes : Collections.emptySet();
    }

    private final Set validateScopes(Set scopes) {
        // expandScopes may only keep or narrow the set. Example: input {A, B} with expansion {A}
        // passes and returns {A}, while expansion {A, C} throws on C.
        Set expandedScopes = this.expandScopes(scopes);
        for (Scope scope : (Set<Scope>) expandedScopes) {
            if (!scopes.contains(scope)) {
                throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
            }
        }
        return expandedScopes;
    }

    protected Set expandScopes(Set scopes) {
        // By default returns the input set itself, which validateScopes always accepts.
        return scopes;
    }

    protected ScopedGmsClient(
            Context context, 
            Looper looper,
            int gcoreServiceId,
            AccountRequest accountRequest,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // The listeners are cast to the client listener types, so objects that do not implement
        // them fail with ClassCastException here.
        this(
            context,
            looper,
            gcoreServiceId,
            accountRequest,
            (ClientConnectionCallbacks) connectionCallbacks,
            (ClientConnectionFailedListener) connectionFailedListener
        );
    }

    protected ScopedGmsClient (Context context, Looper looper,
                               int gcoreServiceId, AccountRequest accountRequest,
                               ClientConnectionCallbacks connectionCallbacks,
                               ClientConnectionFailedListener connectionFailedListener) {

        // Rejects null listeners and uses the shared supervisor and the availability manager
        // instance.
        this (context, looper, 
            ClientSupervisor.getInstance(context), 
            ApiAvailabilityManager.getInstance(), gcoreServiceId, accountRequest,
            (ClientConnectionCallbacks) Preconditions.checkNotNull(connectionCallbacks),
            (ClientConnectionFailedListener) Preconditions.checkNotNull(connectionFailedListener)
        );
    }

    protected ScopedGmsClient(
            Context context,
            Looper looper,
            ClientSupervisor clientSupervisor,
            ApiAvailabilityManager apiAvailabilityManager,
            int gcoreServiceId,
            AccountRequest accountRequest,
            ClientConnectionCallbacks connectionCallbacks,
            ClientConnectionFailedListener connectionFailedListener)
    {
        // A null listener is passed on as null rather than being wrapped in an adapter.
        super (
            context,
            looper,
            clientSupervisor,
            apiAvailabilityManager,
            gcoreServiceId,
            connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks),
            connectionFailedListener == null ? null : new ConnectionFailedAdapter(connectionFailedListener),
            accountRequest.getSessionId()
        );

        this.accountRequest = accountRequest;
        this.account = accountRequest.getAccount();
        // Runs after super returns, so the overridable expandScopes is called before this.scopes
        // has been assigned.
        this.scopes = validateScopes(accountRequest.getAllowedScopes());
    }

}
