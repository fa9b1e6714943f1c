/*
 * Reads a SyncRecord from safe-parcel fields, filling ints, longs and strings by field id until
 * the header's end position. Fields 1 to 3 and 8 are ints defaulting to 0, and fields 4 and 5 are
 * longs defaulting to 0. Fields 6 and 7 are strings defaulting to null, and field 9 is an int
 * defaulting to -1. The constructor receives the values in field-id order, 1 through 9.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SafeParcelReader;

public final class SyncRecordCreator implements Parcelable.Creator {

    public final Object[] newArray(int size) {
        return new SyncRecord[size];
    }

    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.readHeaderEnd(in);
        long firstLong = 0L;
        long secondLong = 0L;
        String firstString = null;
        String secondString = null;
        int first = 0;
        int second = 0;
        int third = 0;
        int fourth = 0;

        int fifth;
        // fifth starts at -1, unlike the other ints, so a parcel without field 9 yields -1 there.
        // The for header holds only that initialisation and the end test.
        for(fifth = -1; in.dataPosition() < end; ) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    second = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    third = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    firstLong = SafeParcelReader.readLong(in, header);
                    break;
                case 5:
                    secondLong = SafeParcelReader.readLong(in, header);
                    break;
                case 6:
                    firstString = SafeParcelReader.readString(in, header);
                    break;
                case 7:
                    secondString = SafeParcelReader.readString(in, header);
                    break;
                case 8:
                    fourth = SafeParcelReader.readInt(in, header);
                    break;
                case 9:
                    fifth = SafeParcelReader.readInt(in, header);
                    break;
                default:
                    // Unknown ids are skipped, so unrecognised fields do not stop parsing.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }

        SafeParcelReader.finishHeader(in, end);
        // Example: a parcel carrying only fields 1 and 6 sets first and firstString. Every other
        // int and long stays 0, secondString stays null, and fifth stays -1.
        return new SyncRecord(first, second, third, firstLong, secondLong, firstString, secondString, fourth, fifth);
    }

}
