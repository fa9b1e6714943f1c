/*
 * Abstract service binder with a process-wide singleton. getInstance lazily creates one
 * ServiceConnectionManager under a static lock, on either the main looper or the looper of a
 * shared HandlerThread. Subclasses implement bindService and stopService, and unbindService builds
 * a ConnectionKey from its parts before calling stopService.
 */
package app.connect;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class ClientSupervisor {
    static HandlerThread handlerThread;
    private static boolean useHandlerThread;
    private static ServiceConnectionManager instance;
    private static final Object lock = new Object();
    private static int apiVersion = 4225;

    protected abstract boolean bindService(ConnectionKey key, ServiceConnection connection, String serviceAction, Executor executor);

    protected abstract void stopService(ConnectionKey key, ServiceConnection connection, String serviceAction);

    /**
     * Builds a key from the arguments and unbinds through stopService.
     */
    public final void unbindService(String signature, String packageName, int versionCode, ServiceConnection serviceConnection, String serviceAction, boolean debuggable) {
        // Built from the same four fields as the bind key in BaseGmsClient.setState, so both keys
        // refer to the same binding.
        ConnectionKey connectionKey = new ConnectionKey(signature, packageName, versionCode, debuggable);
        this.stopService(connectionKey, serviceConnection, serviceAction);
    }

    public static HandlerThread getHandlerThread() {
        Object object = lock;
        synchronized (object) {
            HandlerThread handlerThread2 = handlerThread;
            if (handlerThread2 != null) {
                return handlerThread2;
            }
            // Created and started at most once under the lock; later calls return the same thread.
            handlerThread = new HandlerThread("GoogleApiHandler", 9);
            handlerThread.start();
            return handlerThread;
        }
    }

    public static int getVersion() { return apiVersion; }

    public static ClientSupervisor getInstance(Context context) {
        Object object = lock;
        synchronized (object) {
            if (instance == null) {
                Looper looper = useHandlerThread ? ClientSupervisor.getHandlerThread().getLooper() : context.getMainLooper();
                // The application context is stored rather than the caller's, so the singleton
                // does not keep a short-lived context alive.
                instance = new ServiceConnectionManager(context.getApplicationContext(), looper);
            }
            return instance;
        }
    }
}
