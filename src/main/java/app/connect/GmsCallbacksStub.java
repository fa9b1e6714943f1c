/*
 * Receiving end of a callbacks binder. dispatchTransact unpacks each incoming call and forwards it
 * to one of three ConnectCallbacks methods that subclasses implement. Each of codes 1 to 3 starts
 * with an int and ends with a parcelable, and codes 1 and 3 also carry a binder.
 */
package app.connect;

import android.os.Bundle;
import android.os.Parcel;

import app.binder.BinderStub;
import app.binder.ParcelUtils;

public abstract class GmsCallbacksStub extends BinderStub implements ConnectCallbacks {

    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    protected final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
        switch(code) {
            case 1:
                notifyBinder(data.readInt(), data.readStrongBinder(), (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
                break;
            case 2:
                notifyBundle(data.readInt(), (Bundle)ParcelUtils.readParcelable(data, Bundle.CREATOR));
                break;
            case 3:
                notifyConnectionInfo(data.readInt(), data.readStrongBinder(), (ConnectionInfo) ParcelUtils.readParcelable(data, ConnectionInfo.CREATOR));
                break;
            default:
                // An unknown code returns false and leaves the reply untouched.
                return false;
        }

        // For the three known codes, an empty exception header tells the caller the call
        // succeeded.
        reply.writeNoException();
        return true;
    }

}
