/*
 * Immutable record of one item's type, flags, count, start and end times, name, tag, priority and
 * level, written as a safe-parcel object. ResultWithListCreator reads lists of these through
 * CREATOR.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public class SyncRecord extends AbstractSafeParcelable {

    private final int type;
    private final int flags;
    private final int count;
    private final long startTime;
    private final long endTime;
    private final String name;
    private final String tag;
    private final int priority;
    private final int level;

    /**
     * No checks are made here; for example, endTime is not compared with startTime.
     */
    public SyncRecord(int type, int flags, int count, long startTime, long endTime, String name, String tag, int priority, int level) {
        this.type = type;
        this.flags = flags;
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.tag = tag;
        this.priority = priority;
        this.level = level;
    }


    public static final Parcelable.Creator<SyncRecord> CREATOR = new SyncRecordCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Each value takes its own field id from 1 to 9, with the two times written as longs in
        // fields 4 and 5. Ids are what a reader matches, so keep them stable.
        SafeParcelWriter.writeInt(parcel, 1, this.type);
        SafeParcelWriter.writeInt(parcel, 2, this.flags);
        SafeParcelWriter.writeInt(parcel, 3, this.count);
        SafeParcelWriter.writeLong(parcel, 4, this.startTime);
        SafeParcelWriter.writeLong(parcel, 5, this.endTime);
        SafeParcelWriter.writeString(parcel, 6, this.name, false);
        SafeParcelWriter.writeString(parcel, 7, this.tag, false);
        SafeParcelWriter.writeInt(parcel, 8, this.priority);
        SafeParcelWriter.writeInt(parcel, 9, this.level);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
