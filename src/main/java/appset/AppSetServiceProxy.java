/*
 * Writes the parameters and then the callback binder into one request parcel and sends it in a
 * single transaction. The IDs come back later through the callback, not through the reply parcel.
 */
package appset;

import android.os.IBinder;
import android.os.Parcel;

import app.ids.AppSetRequestParams;

public final class AppSetServiceProxy extends AppSetServiceBase {
    AppSetServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void getAppSetIds(AppSetRequestParams params, AppSetIdCallback callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        ParcelHelper.writeParcelable(obtainRequestParcel, params);
        ParcelHelper.writeInterface(obtainRequestParcel, callback);
        transact(1, obtainRequestParcel);
    }
}
