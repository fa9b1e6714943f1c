/*
 * Receives incoming binder transactions for the callback interface and turns transaction code 1
 * into an onAppSetIdResult call. It reads a Status and then an AppSetInfoParcel, in that order,
 * and returns false for any other code; subclasses supply the handler.
 */
package appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.ids.AppSetInfoParcel;

public abstract class AppSetIdCallbackStub extends BinderStub implements AppSetIdCallback {
    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override // appset.BinderStub
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        onAppSetIdResult((Status) ParcelHelper.readParcelable(parcel, Status.CREATOR), (AppSetInfoParcel) ParcelHelper.readParcelable(parcel, AppSetInfoParcel.CREATOR));
        return true;
    }
}
