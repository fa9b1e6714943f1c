/*
 * Binder callback that delivers a call's status and app set info.
 */
package appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import app.ids.AppSetInfoParcel;

public interface AppSetIdCallback extends IInterface {
    void onAppSetIdResult(Status status, AppSetInfoParcel info);
}
