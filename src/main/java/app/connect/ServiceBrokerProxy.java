/*
 * Client proxy for a service-broker binder. Its one call, getService, writes a callbacks binder
 * and an optional request into a parcel and runs transaction 46. Any failure, including
 * RemoteException, escapes through rethrow without being wrapped.
 */
package app.connect;

import android.os.IBinder;
import android.os.Parcel;

final class ServiceBrokerProxy implements ServiceBroker {

    private final IBinder remote;

    ServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    public final void getService(ConnectCallbacks callbacks, GetServiceRequest request) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                data.writeStrongBinder(callbacks != null ? callbacks.asBinder() : null);
                if(request != null) {
                    // A leading 1 or 0 marks whether a request follows. The other side reads this
                    // marker to detect a null request.
                    data.writeInt(1);
                    GetServiceRequestCreator.writeToParcel(request, data, 0);
                } else {
                    data.writeInt(0);
                }
                this.remote.transact(46, data, reply, 0);
                // readException rethrows any exception the remote side wrote into the reply. The
                // finally block recycles both parcels whether or not the call fails.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

    // Passes checked exceptions such as RemoteException through unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
