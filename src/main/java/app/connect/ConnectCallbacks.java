/*
 * Binder interface through which a connection reports back a status code together with a Bundle, a
 * binder, or connection info.
 */
package app.connect;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface ConnectCallbacks extends IInterface {
     void notifyBundle(int code, Bundle bundle);
     void notifyConnection(int code, IBinder binder, ConnectionInfo info);
     void notifyBinder(int code, IBinder binder, Bundle bundle);

}
