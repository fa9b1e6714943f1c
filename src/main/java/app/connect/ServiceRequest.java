/*
 * Describes a request for a service, sent as a parcelable: its type, calling package, scopes,
 * extras, account, features and a session key. Writing is delegated to ServiceRequestCreator,
 * which is passed this object. The full constructor interprets its binder argument by version. The
 * public constructor fills only the type, session key, version, flags and authenticated flag.
 */
package app.connect;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.Feature;
import app.common.ServicesVersion;
import app.parcel.AbstractSafeParcelable;

import com.google.android.gms.common.api.Scope;

public class ServiceRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ServiceRequest> CREATOR = new ServiceRequestCreator();

    final int version;
    final int serviceType;
    /**
     * The public constructor stores ServicesVersion.LIBRARY_VERSION here.
     */
    int flags;
    String packageName;
    IBinder serviceBinder;
    Scope[] scopes;
    Bundle extras;
    Account account;
    Feature[] features;
    Feature[] featuresRequested;
        boolean authenticated;
    int requestOrigin;

    boolean deferred;
    private String sessionKey;



    public final String getSessionKey() {
        return this.sessionKey;
    }



    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        ServiceRequestCreator.writeToParcel(this, parcel, parcelFlags);
    }

    ServiceRequest(int version, int serviceType, int flags, String packageName, IBinder binder, Scope[] scopes, Bundle extras, Account account, Feature[] features, Feature[] featuresRequested, boolean authenticated, int requestOrigin, boolean deferred, String sessionKey) {
        this.version = version;
        this.serviceType = serviceType;
        this.flags = flags;
        // A package name equal to the literal is replaced by the literal itself, so the stored
        // reference is that constant string rather than the caller's.
        if ("com.google.android.gms".equals(packageName)) {
            this.packageName = "com.google.android.gms";
        } else {
            this.packageName = packageName;
        }
        // Below version 2 the binder is treated as an account accessor and resolved into an
        // account right away; serviceBinder stays null and the account argument is ignored. From
        // version 2 on, both are stored as given.
        if (version < 2) {
            this.account = binder != null ? AccountResolver.resolveAccount(AccountAccessor.Stub.asInterface(binder)) : null;
        } else {
            this.serviceBinder = binder;
            this.account = account;
        }
        this.scopes = scopes;
        this.extras = extras;
        this.features = features;
        this.featuresRequested = featuresRequested;
        this.authenticated = authenticated;
        this.requestOrigin = requestOrigin;
        this.deferred = deferred;
        this.sessionKey = sessionKey;
    }

    public ServiceRequest(int serviceType, String sessionKey) {
        // Fields not set here keep Java defaults: null package, binder, scopes, extras, account
        // and features, zero origin and deferred false.
        this.version = 6;
        this.flags = ServicesVersion.LIBRARY_VERSION;
        this.serviceType = serviceType;
        this.authenticated = true;
        this.sessionKey = sessionKey;
    }
}
