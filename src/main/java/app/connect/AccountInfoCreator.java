/*
 * Rebuilds an AccountInfo from a parcel by reading tagged fields up to the end position taken from
 * the object header, choosing what to read by each field's id. Fields may arrive in any order. An
 * absent field keeps the default set below, and an unknown id is skipped, so unrecognised fields
 * do not stop parsing.
 */
package app.connect;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ConnectionResult;
import app.parcel.SafeParcelReader;

public final class AccountInfoCreator implements Parcelable.Creator {

    public final Object[] newArray(int size) {
        return new AccountInfo[size];
    }

    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.readHeaderEnd(in);
        // Defaults for fields missing from the parcel: a null binder, a null status, version 0 and
        // both flags false.
        IBinder binder = null;
        ConnectionResult status = null;
        int version = 0;
        boolean resolution = false;
        boolean fromServer = false;

        // Each pass reads one field header and its payload, moving dataPosition forward until it
        // reaches end.
        while(in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    binder = SafeParcelReader.readStrongBinder(in, header);
                    break;
                case 3:
                    status = (ConnectionResult)SafeParcelReader.readParcelable(in, header, ConnectionResult.CREATOR);
                    break;
                case 4:
                    resolution = SafeParcelReader.readBoolean(in, header);
                    break;
                case 5:
                    fromServer = SafeParcelReader.readBoolean(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }

        SafeParcelReader.finishHeader(in, end);
        return new AccountInfo(version, binder, status, resolution, fromServer);
    }

}
