/*
 * A parcelable result that carries a connection status and an optional account binder.
 * writeToParcel writes it in the safe-parcel field layout, and AccountInfoCreator reads it back.
 * Field ids 1 to 5 written here must match the cases in that creator. equals compares only the
 * status and the account accessor, not the version or the two flags.
 */
package app.connect;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ConnectionResult;
import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public final class AccountInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountInfo> CREATOR = new AccountInfoCreator();

    final int version;
    final IBinder accountBinder;
    private final ConnectionResult status;
    private final boolean resolution;
    private final boolean fromServer;

    AccountInfo(int version, IBinder accountBinder, ConnectionResult status, boolean resolution, boolean fromServer) {
        this.version = version;
        this.accountBinder = accountBinder;
        this.status = status;
        this.resolution = resolution;
        this.fromServer = fromServer;
    }

    /**
     * The stored binder is converted on each call: a null binder gives null, and a binder from
     * another process gives a new proxy each time.
     */
    public final AccountAccessor getAccountAccessor() {
        return accountBinder == null?null:AccountAccessor.Stub.asInterface(accountBinder);
    }

    
    public final boolean equals(Object other) {
        if(other == null) {
            return false;
        } else if(this == other) {
            return true;
        } else if(!(other instanceof AccountInfo)) {
            return false;
        } else {
            AccountInfo info = (AccountInfo)other;
            // status is dereferenced directly, so the receiver must have a non-null status. The
            // creator leaves status null when field 3 is absent. The accessor comparison is
            // delegated to ObjectUtils.equal.
            return status.equals(info.status) && ObjectUtils.equal(getAccountAccessor(), info.getAccountAccessor());
        }
    }

    public final ConnectionResult getStatus() {
        return status;
    }

    
    public final void writeToParcel(Parcel dest, int flags) {
        // The value returned by beginHeader is passed back to closeHeader after all five fields
        // are written, so the two calls enclose every field.
        int header = SafeParcelWriter.beginHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeStrongBinder(dest, 2, accountBinder, false);
        SafeParcelWriter.writeParcelable(dest, 3, status,flags, false);
        SafeParcelWriter.writeBoolean(dest, 4, resolution);
        SafeParcelWriter.writeBoolean(dest, 5, fromServer);
        SafeParcelWriter.closeHeader(dest, header);
    }
    
}
