/*
 * Carries a connection's status code, recoverable and resolvable flags, request code and API
 * version as an immutable parcelable value. writeToParcel flattens the five values into
 * safe-parcel fields numbered 1 to 5, and CREATOR rebuilds instances from a Parcel.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public class ConnectionStatus extends AbstractSafeParcelable{


    private final int statusCode;
    private final boolean recoverable;
    private final boolean resolvable;
    private final int requestCode;
    private final int apiVersion;


    /**
     * A plain value holder with no range checks, so any int is accepted for the codes and the
     * version.
     */
    public ConnectionStatus(int statusCode, boolean recoverable, boolean resolvable, int requestCode, int apiVersion) {
        this.statusCode = statusCode;
        this.recoverable = recoverable;
        this.resolvable = resolvable;
        this.requestCode = requestCode;
        this.apiVersion = apiVersion;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isResolvable() {
        return resolvable;
    }

    public static final Parcelable.Creator<ConnectionStatus> CREATOR =
            new ConnectionStatusCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start position returned here is handed back to finishObjectHeader, so every field
        // write must sit between the two calls.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids are what a reader switches on, so renumbering one changes how existing parcels
        // are read.
        SafeParcelWriter.writeInt(parcel, 1, this.getStatusCode());
        SafeParcelWriter.writeBoolean(parcel, 2, this.isRecoverable());
        SafeParcelWriter.writeBoolean(parcel, 3, this.isResolvable());
        SafeParcelWriter.writeInt(parcel, 4, this.getRequestCode());
        SafeParcelWriter.writeInt(parcel, 5, this.getApiVersion());
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }



}
