/*
 * Rebuilds a ResultWithList from a safe-parcel Parcel by scanning field headers until the object's
 * end.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SafeParcelReader;

import java.util.ArrayList;

public final class ResultWithListCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults stand when a field is absent: a parcel holding only field 1 with value 5 yields
        // ResultWithList(5, null).
        int code = 0;
        ArrayList items = null;
        // Fields are matched by id, not position, so their order in the parcel does not matter.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2: {
                    items = SafeParcelReader.createTypedList(parcel, header, SyncRecord.CREATOR);
                    continue;
                }
                case 1: {
                    code = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    // Unknown ids are skipped, so data written with extra fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Checks that the loop stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResultWithList(code, items);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultWithList[size];
    }
}
