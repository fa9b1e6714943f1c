/*
 * Tracks one service binding for a ConnectionKey and passes its connect and disconnect events on
 * to every registered ServiceConnection. The state codes are 3 while a bind is pending, 1 once
 * connected, and 2 when unbound or disconnected. bind schedules a delayed handler message (what 1,
 * with the key as its object), and connect, disconnect and unbind each cancel it. The two
 * ServiceConnection callbacks hold the manager's lock, but the other methods take no lock
 * themselves.
 */
package app.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

final class ServiceBinding implements ServiceConnection, ConnectionListener {

    final ServiceConnectionManager manager;
    private final ConnectionKey key;
    /**
     * Keyed by the caller's ServiceConnection. The value is the connection that receives the
     * events, so two callers sharing a target are still separate entries.
     */
    private final Map callbacks;
    private int state;
    private boolean bound;
    private IBinder service;
    private ComponentName componentName;

    public ServiceBinding(ServiceConnectionManager manager, ConnectionKey key) {
        this.manager = manager;
        this.key = key;
        callbacks = new HashMap();
        // The binding starts in the unbound state 2 until bind is called.
        state = 2;
    }

    public final IBinder getService() {
        return service;
    }

    public final boolean hasNoCallbacks() {
        return callbacks.isEmpty();
    }

    public final void removeCallback(ServiceConnection connection, String tag) {
        // Only the map entry is removed. The binding is left alone even when the map becomes
        // empty, and hasNoCallbacks reports that case.
        callbacks.remove(connection);
    }

    public final void unbind(String tag) {
        // Removing the pending timeout first stops an old message for this key from firing after
        // the service has been released.
        ServiceConnectionManager.getHandler(manager).removeMessages(1, key);
        ServiceConnectionManager.getConnectionTracker(manager).unbindService(ServiceConnectionManager.getContext(manager), this);
        bound = false;
        state = 2;
    }

    public final int getState() {
        return state;
    }

    public final boolean hasCallback(ServiceConnection connection) {
        return callbacks.containsKey(connection);
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized(ServiceConnectionManager.getLock(manager)) {
            ServiceConnectionManager.getHandler(manager).removeMessages(1, key);
            this.service = service;
            componentName = name;
            // Listeners are notified while the manager's lock is held. The state becomes 1 only
            // after all of them have run.
            Iterator iterator = callbacks.values().iterator();

            while (iterator.hasNext()) {
                ((ServiceConnection) iterator.next()).onServiceConnected(name, service);
            }

            state = 1;
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        synchronized(ServiceConnectionManager.getLock(manager)) {
            ServiceConnectionManager.getHandler(manager).removeMessages(1, key);
            service = null;
            // componentName is kept after a disconnect, so getComponentName still reports the last
            // service seen.
            componentName = name;
            Iterator iterator = callbacks.values().iterator();

            while (iterator.hasNext()) {
                ((ServiceConnection) iterator.next()).onServiceDisconnected(name);
            }

            state = 2;
        }
    }

    public final void addCallback(ServiceConnection connection, ServiceConnection target, String tag) {
        callbacks.put(connection, target);
    }

    public final void bind(String tag, Executor executor) {
        // The state is 3 while the bind is pending. A successful bind leaves it at 3 until
        // onServiceConnected sets it to 1.
        state = 3;
        bound = ServiceConnectionManager.getConnectionTracker(manager).bindService(ServiceConnectionManager.getContext(manager), tag, key.getIntent(ServiceConnectionManager.getContext(manager)), this, key.getFlags(), executor);
        if (bound) {
            // Schedule a timeout message in case the service never connects.
            Message message = ServiceConnectionManager.getHandler(manager).obtainMessage(1, key);
            ServiceConnectionManager.getHandler(manager).sendMessageDelayed(message, ServiceConnectionManager.getBindTimeout(manager));
        } else {
            // When binding fails, the state returns to 2 and the connection is unbound anyway. The
            // IllegalArgumentException that the platform throws for a connection it never
            // registered is ignored.
            state = 2;

            try {
                ServiceConnectionManager.getConnectionTracker(manager).unbindService(ServiceConnectionManager.getContext(manager), this);
            } catch (IllegalArgumentException ignored) {
            }
        }

    }

    public final boolean isBound() {
        return bound;
    }

    public final ComponentName getComponentName() {
        return componentName;
    }

}
