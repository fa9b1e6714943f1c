/*
 * Pairs a result code with a list of SyncRecord entries and writes both as a parcelable;
 * ResultWithListCreator reads it back.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class ResultWithList extends AbstractSafeParcelable
{
    private final int code;
    /**
     * May be null, as when a parcel has no list field; getItems then returns null until addItem
     * creates the list.
     */
    private List items;

    public ResultWithList(int code, List items) {
        this.code = code;
        this.items = items;
    }

    /**
     * Creates an ArrayList on first use, so the first record can be added even when the
     * constructor got null.
     */
    public final void addItem(SyncRecord record) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.add(record);
    }

    public final List getItems() {
        return this.items;
    }

    public final int getCode() {
        return this.code;
    }

    public static final Parcelable.Creator<ResultWithList> CREATOR = new ResultWithListCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.getCode());
        SafeParcelWriter.writeTypedList(parcel, 2, this.getItems(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
