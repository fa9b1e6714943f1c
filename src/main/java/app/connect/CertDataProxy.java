/*
 * Client-side proxy for a certificate-data binder. Each method sends a transaction with a freshly
 * obtained parcel, decodes the reply and recycles it. Code 1 returns the certificate as an
 * ObjectWrapper, and code 2 returns an int version.
 */
package app.connect;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderProxy;
import app.dynamic.ObjectWrapper;

public final class CertDataProxy extends BinderProxy implements CertData {

    CertDataProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    public final int getVersion() throws RemoteException {
        Parcel reply = transact(2, obtainParcel());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    public final ObjectWrapper getCertificate() throws RemoteException {
        Parcel reply = transact(1, obtainParcel());
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
    
}
