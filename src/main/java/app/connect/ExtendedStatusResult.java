/*
 * Wraps a ConnectionStatus together with its own recoverable and resolvable flags, a version and
 * two int arrays, and writes them as one parcelable. The nested status is written as a child
 * object under field 1, so a reader gets the whole status back as a single field.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public class ExtendedStatusResult extends AbstractSafeParcelable {
    private final int[] extraIds;
    private final ConnectionStatus status;
    private final boolean recoverable;
    private final boolean resolvable;
    private final int[] resolutionIds;
    private final int version;
    public static final Parcelable.Creator<ExtendedStatusResult> CREATOR = new ExtendedStatusResultCreator();

    /**
     * The arrays are stored as given and the getters return the same references. Changing an array
     * after construction therefore changes what is parceled.
     */
    public ExtendedStatusResult(ConnectionStatus status, boolean recoverable, boolean resolvable, int[] resolutionIds, int version, int[] extraIds) {
        this.status = status;
        this.recoverable = recoverable;
        this.resolvable = resolvable;
        this.resolutionIds = resolutionIds;
        this.version = version;
        this.extraIds = extraIds;
    }

    public int[] getExtraIds() {
        return extraIds;
    }

    public int[] getResolutionIds() {
        return resolutionIds;
    }

    public boolean isResolvable() {
        return resolvable;
    }

    public int getVersion() {
        return version;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    public final ConnectionStatus getStatus() {
        return status;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Writing the status as a nested parcelable keeps its own field ids 1 to 5 apart from this
        // object's ids 1 to 6.
        SafeParcelWriter.writeParcelable(parcel, 1, this.getStatus(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.isRecoverable());
        SafeParcelWriter.writeBoolean(parcel, 3, this.isResolvable());
        SafeParcelWriter.writeIntArray(parcel, 4, this.getResolutionIds(), false);
        SafeParcelWriter.writeInt(parcel, 5, this.getVersion());
        SafeParcelWriter.writeIntArray(parcel, 6, this.getExtraIds(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
