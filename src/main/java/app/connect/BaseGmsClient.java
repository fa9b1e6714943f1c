/*
 * Manages one client's connection to a remote bound service through a small state machine. connect
 * or checkAvailabilityAndConnect moves the client into a connecting state, and setState binds
 * through the ClientSupervisor. Outcomes are posted as numbered messages to the CallbackHandler on
 * the client's looper. Once a service broker is set, getRemoteService sends a GetServiceRequest
 * with a ServiceCallback tagged with the current request counter. State and the service interface
 * are guarded by stateLock and the broker by brokerLock. requestCounter rises on disconnect and on
 * rebind, so posted messages carry a generation number that can be compared with the current one.
 */
package app.connect;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import common.ApiAvailability;
import common.ConnectionResult;
import common.Feature;
import api.StatusCodes;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseGmsClient {
    /**
     * State codes: 1, 4 and 5 are named here, while 2 and 3 are used as bare literals. dump labels
     * 2 as REMOTE_CONNECTING and 3 as LOCAL_CONNECTING.
     */
    public static final int CONNECT_STATE_DISCONNECTED = 1;
    public static final int CONNECT_STATE_CONNECTED = 4;
    public static final int CONNECT_STATE_DISCONNECTING = 5;
    public static final String KEY_PENDING_INTENT = "pendingIntent";
    public static final String[] GOOGLE_PLUS_REQUIRED_FEATURES = new String[]{"service_esmobile", "service_googleme"};
    public static final String DEFAULT_ACCOUNT = "<<default account>>";

    /**
     * One shared zero-length array. It is sent as the required features of every request and
     * returned by default from getApiFeatures.
     */
    private static final Feature[] EMPTY_FEATURES = new Feature[0];

    public interface SignOutCallback {
        void onSignOut();
    }

    // ApiAvailability
    private final ApiAvailability availability;
        
    // Callback handler
    final Handler handler;

    private final Context context;
    private final Looper looper;
    /**
     * Binds and unbinds the service; setState goes through it for every connection change.
     */
    private final ClientSupervisor supervisor;
    /**
     * Sent as the service id of each GetServiceRequest built in getRemoteService.
     */
    private final int gcoreServiceId;
    private final ConnectionCallbacks connectionCallbacks;
    private final ConnectionFailedListener connectionFailedListener;

    /**
     * Optional identifier returned by getStartServiceAction; when null, the context's class name
     * is used instead.
     */
    private final String serviceAction;

    /**
     * Guards connectState and service; isConnected, isConnecting, getService, dump and
     * transitionState read or change them under it.
     */
    private final Object stateLock = new Object();
    /**
     * Guards serviceBroker in getRemoteService, disconnect, dump and getServiceBrokerBinder;
     * getBrokerLock hands it to other classes in the package.
     */
    private final Object brokerLock = new Object();

    /**
     * Listeners that are released on disconnect.
     */
    private final ArrayList registeredListeners = new ArrayList<>();

    /**
     * Starts as CONNECT_STATE_DISCONNECTED and is written only by setState.
     */
    private int connectState = CONNECT_STATE_DISCONNECTED;

    private ConnectionResult connectionResult = null;

    /**
     * Set by scheduleStateCheck while locally connecting; once true, isServiceClassLoadable
     * returns false. Nothing in this class sets it back.
     */
    private boolean connectionCancelled = false;

    /**
     * Non-null exactly when connectState is CONNECT_STATE_CONNECTED, as the check at the top of
     * setState enforces.
     */
    private IInterface service;
    /**
     * Connection handed to the supervisor. It is created on each connect and dropped when
     * setState(CONNECT_STATE_DISCONNECTED) unbinds it.
     */
    private ServiceConnectionHandler connection;
    private int lastSuspendedCause;
    private int lastFailedStatus;

    /**
     * Volatile so readers that take no lock see the latest value; the getters copy it into a local
     * before the null check.
     */
    private volatile ConnectionInfo connectionInfo = null;

    private ServiceBroker serviceBroker;

    /**
     * Generation number: incremented on each disconnect and on each rebind over a leftover
     * connection. Every posted message and ServiceCallback carries its value at the time of
     * posting.
     */
    protected AtomicInteger requestCounter = new AtomicInteger(0);

    protected ConnectionProgressCallbacks connectionProgressCallbacks;

    /**
     * Read into each GetServiceRequest when getRemoteService builds it.
     */
    private volatile String attributionTag;
    private volatile String lastDisconnectMessage = null;

    
    /**
     * Epoch milliseconds set by onConnectedService, onConnectionSuspended and onConnectionFailed.
     * A value of 0 means the event has not happened, and dump then skips that line.
     */
    private long lastConnectedTime;
    private long lastSuspendedTime;
    private long lastFailedTime;

    // A metadata record about the service this client is connected to.
    ServiceInfo serviceInfo;
    
    public int getGCoreServiceId() { return gcoreServiceId; }

    public final Context getContext() { return context; }
    
    public final Looper getLooper() { return looper;}

    public String getLastDisconnectMessage() { return lastDisconnectMessage;}
    
   /**
     * Creates the service interface for a binder of the remote service.
     *
     * @param iBinder Binder for a remote service.
     * @return instance of the service interface.
     */
    protected abstract IInterface createServiceInterface(IBinder iBinder);

    /**
     * Returns the action used to bind the remote service.
     */
    protected abstract String getServiceDescriptor();

    /**
     * Returns the fully qualified class name of the service interface.
     */
    protected abstract String getServiceClassName();

    /**
     * Returns the action used to bind a service in this app's own package, or null if there is none.
     */
    protected String getLocalStartServiceAction() {
        return null;
    }

    /**
     * Stores the progress callbacks and starts connecting to the remote service.
     *
     * @param connectionProgressCallbacks
     */
    public void connect(ConnectionProgressCallbacks connectionProgressCallbacks) {
        // Null callbacks are rejected before any state change. State 2 is remote connecting, and
        // setState then chooses the service and binds it.
        Preconditions.checkNotNull(connectionProgressCallbacks, "Connection progress callbacks cannot be null.");
        this.connectionProgressCallbacks = connectionProgressCallbacks;
        setState(2, null);
    }

    /**
     * Moves the client to the given state and binds or unbinds the service accordingly.
     *
     * @param connectState
     * @param service the service interface; non-null exactly when connected.
     */
    private final void setState(int connectState, IInterface service) {
        // local scope invariant check
        boolean communicatorIsNull = (service == null);
        // Invariant: the service must be non-null exactly when the new state is CONNECTED. For
        // example, setState(4, null) and setState(1, service) both fail this check before any
        // field changes.
        boolean validState = connectState != CONNECT_STATE_CONNECTED;
        Preconditions.checkState((validState == communicatorIsNull));

        synchronized (stateLock) {
            // State and service change together under stateLock. transitionState calls in while
            // already holding this lock, which Java monitors allow.
            this.connectState = connectState;
            this.service = service;

            switch (connectState) {
                case CONNECT_STATE_DISCONNECTED:
                    // Unbinds with the same signature, package, version and debuggable flag used
                    // to build the bind key, so the supervisor sees the same binding. The
                    // connection is then cleared so a later connect starts fresh.
                    if (this.connection != null) {
                        String action = serviceInfo.getSignature();
                        Preconditions.checkNotNull(action);
                        supervisor.unbindService(action, serviceInfo.getPackageName(), serviceInfo.getVersionCode(), connection, getStartServiceAction(), serviceInfo.isDebuggable());
                        this.connection = null;
                    }
                    break;
                case 2:
                case 3:
                    // A leftover connection means connect ran without a disconnect. The old
                    // binding is released and requestCounter is bumped, so messages tagged for the
                    // old connection carry an outdated number.
                    if (this.connection != null && this.serviceInfo != null) {
                        String sig = serviceInfo.getSignature();
                        String package_name = serviceInfo.getPackageName();
                        Log.e("GmsClient", new StringBuilder(String.valueOf(sig).length() + 70 + String.valueOf(package_name).length()).append("Calling connect() while still connected, missing disconnect() for ").append(sig).append(" on ").append(package_name).toString());

                        String action = serviceInfo.getSignature();
                        Preconditions.checkNotNull(action);
                        supervisor
                                .unbindService(action,
                                        serviceInfo.getPackageName(),
                                        serviceInfo.getVersionCode(),
                                        connection,
                                        getStartServiceAction(),
                                        serviceInfo.isDebuggable()
                                );

                        requestCounter.incrementAndGet();
                    }

                    // The new connection captures the counter value after any bump above as its
                    // generation.
                    this.connection = new ServiceConnectionHandler(this, this.requestCounter.get());

                    // Local binding is chosen only in state 3 and only when the subclass supplies
                    // a local action; it targets this app's own package. Every other case uses
                    // getDefaultServicePackage and getServiceDescriptor.
                    if (this.connectState == 3 && getLocalStartServiceAction() != null) {
                        serviceInfo = new ServiceInfo(
                                getContext().getPackageName(),
                                getLocalStartServiceAction(),
                                true,
                                ClientSupervisor.getVersion(),
                                false
                        );
                    } else {
                        this.serviceInfo = new ServiceInfo(
                                getDefaultServicePackage(),
                                getServiceDescriptor(),
                                false,
                                ClientSupervisor.getVersion(),
                                supportsServiceBroker()
                        );
                    }

                    // Debuggable service info is rejected when getMinApkVersion is below 17895000,
                    // before any bind is attempted.
                    if (serviceInfo.isDebuggable() && this.getMinApkVersion() < 17895000) {
                        throw new IllegalStateException(
                                new StringBuilder(String.valueOf(this.serviceInfo.getSignature()).length() + 124)
                                        .append("Internal Error, the minimum apk version of this BaseGmsClient is too low to support dynamic lookup. Start service action: ")
                                        .append(this.serviceInfo.getSignature())
                                        .toString()
                        );
                    }

                    Preconditions.checkNotNull(this.serviceInfo.getSignature());
                    // The key is built from signature, package, version and the debuggable flag;
                    // ClientSupervisor.unbindService later rebuilds an equal key from the same
                    // fields.
                    if (!supervisor.bindService(
                            new ConnectionKey(
                                    this.serviceInfo.getSignature(),
                                    this.serviceInfo.getPackageName(),
                                    this.serviceInfo.getVersionCode(),
                                    this.serviceInfo.isDebuggable()),
                            connection,
                            getStartServiceAction(),
                            getConnectionExecutor()
                    ))
                    {
                        String sig = String.valueOf(this.serviceInfo.getSignature());
                        String package_name = String.valueOf(this.serviceInfo.getPackageName());
                        Log.w("GmsClient", new StringBuilder(34 + sig.length()
                                        + package_name.length())
                                        .append("unable to connect to service: ")
                                        .append(sig).append(" on ")
                                        .append(package_name)
                                        .toString()
                        );

                        // A failed bind leaves the state as it is and posts message 7 with status
                        // 16, tagged with the current counter.
                        sendErrorMessage(16, null, this.requestCounter.get());
                    }
                    break;
                // Entering CONNECTED records the connection time through onConnectedService; the
                // fall-through into default adds nothing.
                case CONNECT_STATE_CONNECTED:
                    Preconditions.checkNotNull(service);
                    onConnectedService(service);
                default:
            }
        }
    }

    // Stores the progress callbacks and posts the failed connection result to the handler.
    protected void notifyConnectionFailed(ConnectionProgressCallbacks connectionProgressCallbacks,
            int connectResult, PendingIntent connectResolution)
    {
        // The callbacks are stored first. Message 3 then carries the counter in arg1, the result
        // code in arg2 and the resolution intent as its object.
        Preconditions.checkNotNull(connectionProgressCallbacks, "Connection progress callbacks cannot be null.");
        this.connectionProgressCallbacks = connectionProgressCallbacks;

        Handler sendHandler = this.handler;
        sendHandler.sendMessage(sendHandler.obtainMessage( 3,
                      this.requestCounter.get(), connectResult, connectResolution));
    }
    
    /**
     * Posts message 7 with the caller's counter in arg1 and a StatusCallback that wraps the status
     * code.
     */
    protected final void sendErrorMessage(int statusCode, Bundle bundle, int counter) {
        handler.sendMessage(
                handler.obtainMessage(
                        7, counter, -1, new StatusCallback(this, statusCode, null)
                )
        );
    }

    /**
     * Posts message 1 with the counter in arg1 and a ServiceResultCallback holding the status,
     * binder and bundle. getRemoteService uses this with status 8 when the broker call fails.
     */
    protected void sendPostServiceCallback(int statusCode, IBinder binder, Bundle bundle, int counter) {
        handler.sendMessage(
                handler.obtainMessage(
                        1, counter, -1, new ServiceResultCallback(this, statusCode, binder, bundle)
                )
        );
    }
    
    /**
     * Stores the disconnect message, then disconnects.
     */
    public void disconnect(String message) {
        this.lastDisconnectMessage = message;
        disconnect();
    }

    /**
     * Tears down the connection and sets the state to CONNECT_STATE_DISCONNECTED.
     */
    public void disconnect() {
        // Invalidate callbacks of pending requests.
        this.requestCounter.incrementAndGet();
        // Each element is released as a ListenerHolder while the list's own monitor is held, and
        // the list is then emptied.
        synchronized (registeredListeners) {
            int listenerCount = this.registeredListeners.size();
            for (int i = 0; i < listenerCount; i++) {
                ((ListenerHolder) registeredListeners.get(i)).release();
            }
            this.registeredListeners.clear();
        }

        // With the broker gone, a later getRemoteService logs a warning and skips the request
        // rather than calling the old broker.
        synchronized (brokerLock) {
            this.serviceBroker = null;
        }

        // Unbinds any connection and clears the service; the invariant check passes because null
        // is given with state 1.
        setState(CONNECT_STATE_DISCONNECTED, null);
    }

    public void dump(String prefix,
                     FileDescriptor fd,
                     PrintWriter writer,
                     String[] args)
    {
        // Record all the shared members
        IInterface lockedService = null;
        int connectState;

        // Declare the broker component
        IInterface lockedBroker = null;

        // Record state for sync
        synchronized (stateLock) {
            // Both fields are copied under their locks and printed afterwards, so no lock is held
            // while output is written.
            connectState = this.connectState;
            lockedService = this.service;
        }

        // Pull the broker lock
        synchronized(brokerLock) {
            lockedBroker = this.serviceBroker;
        }

        writer.append(prefix).append("mConnectState=");
        switch (connectState) {
            case CONNECT_STATE_DISCONNECTING:
                writer.print("DISCONNECTING");
                break;
            case CONNECT_STATE_DISCONNECTED:
                writer.print("DISCONNECTED");
                break;
            case CONNECT_STATE_CONNECTED:
                writer.print("CONNECTED");
                break;
            case 2:
                writer.print("REMOTE_CONNECTING");
                break;
            case 3:
                writer.print("LOCAL_CONNECTING");
                break;
            default:
                writer.print("UNKNOWN");
                break;
        }
        writer.append(" mService=");
        if (lockedService == null) {
            writer.append("null");
        } else {
            // Prints the class name from getServiceClassName, then @ and the binder's identity
            // hash in hex.
            writer.append(this.getServiceClassName()).append("@").append(Integer.toHexString(System.identityHashCode(lockedService.asBinder())));
        }
        writer.append(" mServiceBroker=");
        if (lockedBroker == null) {
            writer.println("null");
        } else {
            writer.append("IGmsServiceBroker@").println(Integer.toHexString(System.identityHashCode(lockedBroker.asBinder())));
        }

        // One formatter with Locale.US serves all three timestamps. Each line prints the raw
        // milliseconds, a space, and the date formatted in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        if (this.lastConnectedTime > 0L) {
            writer.append(prefix).append("lastConnectedTime=");
            long lastConnectedTime = this.lastConnectedTime;
            String lastConnectedTimeStr = dateFormat.format(new Date(this.lastConnectedTime));
            // The StringBuilder capacity is only a size hint; the printed text does not depend on
            // it.
            writer.println(new StringBuilder(21 + String.valueOf(lastConnectedTimeStr).length()).append(lastConnectedTime).append(" ").append(lastConnectedTimeStr).toString());
        }
        if (this.lastSuspendedTime > 0L) {
            writer.append(prefix).append("lastSuspendedCause=");
            // Causes 1 to 3 have names; any other value is printed as its number.
            switch (this.lastSuspendedCause) {
                case 1:
                    writer.append("CAUSE_SERVICE_DISCONNECTED");
                    break;
                case 2:
                    writer.append("CAUSE_NETWORK_LOST");
                    break;
                case 3:
                    writer.append("CAUSE_DEAD_OBJECT_EXCEPTION");
                    break;
                default:
                    writer.append(String.valueOf(this.lastSuspendedCause));
                    break;
            }
            PrintWriter printWriter = writer.append(" lastSuspendedTime=");
            long lastSuspendedTime = this.lastSuspendedTime;
            String lastSuspendedTimeStr = dateFormat.format(new Date(this.lastSuspendedTime));
            printWriter.println(new StringBuilder(21 + String.valueOf(lastSuspendedTimeStr).length()).append(lastSuspendedTime).append(" ").append(lastSuspendedTimeStr).toString());
        }
        if (this.lastFailedTime > 0L) {
            // The stored error code is turned into text by StatusCodes.getStatusString.
            writer.append(prefix).append("lastFailedStatus=").append(StatusCodes.getStatusString(this.lastFailedStatus));
            PrintWriter printWriter = writer.append(" lastFailedTime=");
            long lastFailedTime = this.lastFailedTime;
            String lastFailedTimeStr = dateFormat.format(new Date(this.lastFailedTime));
            printWriter.println(new StringBuilder(21 + String.valueOf(lastFailedTimeStr).length()).append(lastFailedTime).append(" ").append(lastFailedTimeStr).toString());
        }
    }

    /**
     * String passed to the supervisor when binding or unbinding the service.
     *
     * @return the service action, or the context's class name if none was given.
     */
    protected final String getStartServiceAction() {
        // Example: if no identifier was given and the context is an Activity subclass, the action
        // is that subclass's fully qualified class name.
        return this.serviceAction == null ? this.context.getClass().getName() : this.serviceAction;
    }

    /**
     * Default package of the remote service identified by {@link #getServiceDescriptor()}.
     */
    protected String getDefaultServicePackage() {
        // Package used for remote binding in setState whenever the local branch is not taken.
        return "com.google.android.gms";
    }

    /**
     * Returns true if the account from {@link #getAccount} is sent with the service request.
     */
    public boolean requiresAccount() {
        return false;
    }

    /**
     * @return the account used by the client, or null.
     */
    public Account getAccount() {
        return null;
    }

    public boolean providesSignIn() {
        return false;
    }

    /**
     * Returns true if a sign-in account and the account accessor are sent with the service request.
     */
    public boolean requiresSignIn() {
        return false;
    }

    protected boolean supportsServiceBroker() {
        // True once the minimum APK version reaches 211700000; setState passes the result into the
        // remote ServiceInfo.
        return this.getMinApkVersion() >= 211700000;
    }

    public boolean requiresGooglePlayServices() {
        return true;
    }

    public int getMinApkVersion() {
        // Used by supportsServiceBroker, by the debuggable check in setState and by
        // checkAvailabilityAndConnect.
        return ApiAvailability.MIN_APK_VERSION;
    }

    protected Executor getConnectionExecutor() {
        // Passed to bindService; null unless a subclass overrides it.
        return null;
    }

    protected BaseGmsClient(
            Context context,
            Looper looper,
            int serviceId,
            ConnectionCallbacks connectionCallbacks,
            ConnectionFailedListener connectionFailedListener,
            String serviceIdentifier)
    {
        // Delegates with the shared supervisor and availability singletons, and rejects null
        // callbacks before delegating.
        this (
                context, looper, ClientSupervisor.getInstance(context),
                ApiAvailability.getInstance(), serviceId,
                (ConnectionCallbacks) Preconditions.checkNotNull(connectionCallbacks),
                (ConnectionFailedListener) Preconditions.checkNotNull(connectionFailedListener),
                serviceIdentifier);
    }

    protected BaseGmsClient(Context context,
                  Looper looper,
                  ClientSupervisor clientSupervisor,
                  ApiAvailability apiAvailability,
                  int serviceId,
                  ConnectionCallbacks connectionCallbacks,
                  ConnectionFailedListener connectionFailedListener,
                  String serviceIdentifier)
    {
        // Context, looper, supervisor and availability are each required; the callbacks are stored
        // without a check here.
        Preconditions.checkNotNull(context, "Context must not be null");
        this.context = context;
        Preconditions.checkNotNull(looper, "Looper must not be null");
        this.looper = looper;
        Preconditions.checkNotNull(clientSupervisor, "Supervisor must not be null");
        this.supervisor = clientSupervisor;
        Preconditions.checkNotNull(apiAvailability, "API availability must not be null");
        this.availability = apiAvailability;

        // Sets up handler(s)
        this.handler = new CallbackHandler(this, looper);

        this.gcoreServiceId = serviceId;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
        this.serviceAction = serviceIdentifier;
    }

    /**
     * Checks if Google Play services are available in at least the minimum version, then connects.
     */
    public void checkAvailabilityAndConnect() {
        // Zero means the services are available in at least getMinApkVersion; any other value is
        // treated as the failure status. Example: a status of 2 leads to setState(1) and then
        // message 3 with 2 in arg2.
        int status = this.availability.isGooglePlayServicesAvailable(this.context, getMinApkVersion());
        if (status != 0) {
            // Not available: disconnect and report the status to the callbacks.
            setState(CONNECT_STATE_DISCONNECTED, null);
            // A new ConnectionAdapter replaces the stored progress callbacks before the failure is
            // posted.
            notifyConnectionFailed(new ConnectionAdapter(), status, null);
            return;
        }
        // Available: connects with a ConnectionAdapter, which requests the service when the result
        // is successful.
        this.connect(new ConnectionAdapter());
    }

    /**
     * Receives the result of a connection attempt.
     */
    public interface ConnectionProgressCallbacks {
        void onConnectionResult(ConnectionResult result);
    }

    /**
     * Callbacks invoked when the client connects or the connection is suspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    /**
     * Listener invoked when the client fails to connect.
     */
    public interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    /**
     * Default progress callbacks: requests the remote service on the positive result,
     * otherwise reports the result to the failed listener.
     */
    public class ConnectionAdapter implements ConnectionProgressCallbacks {
        @Override
        public final void onConnectionResult(ConnectionResult connectionResult) {
            // A successful result requests the remote service. Any other result goes to the
            // failed listener, when one is set.
            if (connectionResult.isSuccess()) {
                // No account accessor is passed, so a sign-in request carries only the account.
                getRemoteService(null, getScopes());
            } else if (BaseGmsClient.getConnectionFailedListener(BaseGmsClient.this) != null) {
                BaseGmsClient.getConnectionFailedListener(BaseGmsClient.this)
                             .onConnectionFailed(connectionResult);
            }
        }
    }

    /**
     * These package-level static accessors let other classes in this package read and change
     * private state; the client is passed explicitly.
     */
    static boolean isConnectionCancelled(BaseGmsClient client) {
        return client.connectionCancelled;
    }

    static ConnectionFailedListener getConnectionFailedListener(BaseGmsClient client) {
        return client.connectionFailedListener;
    }

    static ConnectionResult getConnectionResult(BaseGmsClient client) {
        return client.connectionResult;
    }

    /**
     * Determine if the class named by {@link #getServiceClassName} can be loaded.
     *
     * @return false if the connection was cancelled, a name or the local action is missing,
     * or the class cannot be found.
     */
    static boolean isServiceClassLoadable(BaseGmsClient client) {
        // Loading is blocked when the connection was cancelled, or when either the class name or
        // the local action is null or empty (TextUtils.isEmpty treats the two alike).
        boolean isBlocked = client.connectionCancelled ||
                TextUtils.isEmpty(client.getServiceClassName()) ||
                TextUtils.isEmpty(client.getLocalStartServiceAction());

        if (isBlocked) return false;

        try {
            // Class.forName with a single argument also initializes the class once it is loaded.
            Class.forName(client.getServiceClassName());
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    // The service argument is not used.
    static void setStateWithoutService(BaseGmsClient client, int connectState, IInterface service) {
        // Because null is always passed, a connectState of 4 fails setState's invariant check.
        client.setState(connectState, null);
    }

    static ConnectionCallbacks getConnectionCallbacks(BaseGmsClient client) {
        return client.connectionCallbacks;
    }

    /**
     * Returns the live list rather than a copy; disconnect locks on it while releasing listeners.
     */
    static ArrayList getRegisteredListeners(BaseGmsClient client) {
        return client.registeredListeners;
    }

    // Posts message 5 (while locally connecting, marking the connection cancelled) or 4; the int argument is not used.
    static void scheduleStateCheck(BaseGmsClient client, int unused) {
        int connectState;
        synchronized (client.stateLock) {
            connectState = client.connectState;
        }
        int what;
        // Example: in state 3 the cancelled flag is set and message 5 is posted; in any other
        // state message 4 is posted. Both carry the counter in arg1 and 16 in arg2.
        if (connectState == 3) {
            client.connectionCancelled = true;
            what = 5;
        } else {
            what = 4;
        }
        Handler sendHandler = client.handler;
        sendHandler.sendMessage(sendHandler.obtainMessage(what, client.requestCounter.get(), 16));
    }

    static void setServiceBroker(BaseGmsClient client, ServiceBroker serviceBroker) {
        client.serviceBroker = serviceBroker;
    }

    // Moves to newState only if the client is still in expectedState.
    static boolean transitionState(BaseGmsClient client, int expectedState, int newState, IInterface service) {
        // The check and the change happen under one hold of stateLock, so no other state change
        // can come in between. Example: expected 2, current 2, new 4 with a service returns true;
        // if the client already fell back to 1, it returns false and nothing changes.
        synchronized (client.stateLock) {
            if (client.connectState != expectedState) {
                return false;
            }
            client.setState(newState, service);
            return true;
        }
    }

    static Object getBrokerLock(BaseGmsClient client) {
        return client.brokerLock;
    }

    static void setConnectionResult(BaseGmsClient client, ConnectionResult connectionResult) {
        client.connectionResult = connectionResult;
    }

    public void triggerConnectionSuspended(int cause) {
        // Message 6 carries the counter in arg1 and the cause in arg2. getRemoteService uses cause
        // 3, which dump labels CAUSE_DEAD_OBJECT_EXCEPTION.
        handler.sendMessage(handler.obtainMessage(6, requestCounter.get(), cause));
    }


    // Scopes passed to getRemoteService by the default progress callbacks.
    protected Set getScopes() {
        return Collections.emptySet();
    }

    /**
     * Builds a service request and sends it to the service broker.
     */
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
      // Extra arguments come from the overridable getExtraArgs, which by default is a new empty
      // Bundle.
      Bundle extraArgs = getExtraArgs();
      GetServiceRequest request = new GetServiceRequest(this.gcoreServiceId, this.attributionTag);
      request.callingPackage = this.context.getPackageName();
      request.extraArgs = extraArgs;

      // A null set leaves request.scopes as the request created it.
      if (scopes != null) {
          request.scopes = scopes.toArray(new Scope[scopes.size()]);
      }
      // Sign-in takes priority over requiresAccount. With no account, a placeholder named like
      // DEFAULT_ACCOUNT with type com.google is sent.
      if (requiresSignIn()) {
          Account account = this.getAccount();
          request.account = account == null ? new Account("<<default account>>", "com.google") : account;
          if (accountAccessor != null) {
              request.accountAccessor = accountAccessor.asBinder();
          }
      } else if (requiresAccount()) {
          // Sends whatever getAccount returns, which is null unless a subclass overrides it.
          request.account = this.getAccount();
      }

        request.requiredFeatures = EMPTY_FEATURES;
        // Required features are always the empty array here, while the subclass's getApiFeatures
        // are sent as substitute features.
        request.substituteFeatures = getApiFeatures();
        if (usesClientTelemetry()) {
            request.hasDelayedErrorReporting = true;
        }
      try {
        // The broker is read and called under brokerLock, so disconnect cannot clear it mid-call.
        // A null broker means the client was disconnected, and the request is dropped with a
        // warning.
        synchronized (brokerLock) {
          if (serviceBroker != null) {
            ServiceCallback callback =  new ServiceCallback(this, requestCounter.get());
            serviceBroker.getService(callback, request);
          } else {
            Log.w("GmsClient", "mServiceBroker is null, client disconnected");
          }
        }
      } catch (DeadObjectException e) {
        // DeadObjectException is caught before RemoteException, its superclass, and is reported as
        // suspension cause 3 instead of a failed result.
        Log.w("GmsClient", "IGmsServiceBroker.getService failed", e);
        triggerConnectionSuspended(3);
      } catch (SecurityException e) {
        // SecurityException propagates to the caller. It is caught ahead of the RuntimeException
        // branch so that it is not turned into status 8.
        throw e;
      } catch (RemoteException | RuntimeException e) {
        Log.w("GmsClient", "IGmsServiceBroker.getService failed", e);
        // Any other remote or runtime failure is reported as message 1 with status 8, no binder
        // and the current counter.
        sendPostServiceCallback(8, null, null, requestCounter.get());
      }
    }

    public final IInterface getService() {
        try {
            synchronized (stateLock) {
                // DISCONNECTING raises DeadObjectException, and any other state except CONNECTED
                // raises IllegalStateException through checkConnected. Both leave through
                // sneakyThrow unchanged.
                if (connectState == CONNECT_STATE_DISCONNECTING) {
                    throw new DeadObjectException();
                }
                checkConnected();
                IInterface service = this.service;
                // setState's invariant keeps service non-null while connected; this check enforces
                // that rule at the point of use.
                Preconditions.checkNotNull(service, "Client is connected but service is null");
                return service;
            }
        } catch (Throwable thrown) {
            // Rethrows the checked DeadObjectException without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    protected final void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    public void setAttributionTag(String attributionTag) {
        this.attributionTag = attributionTag;
    }

    public void onUserSignOut(SignOutCallback callback) {
        callback.onSignOut();
    }

    protected void onConnectionSuspended(int cause) {
        // Stores the cause and the time only; dump prints them with the cause's name.
        this.lastSuspendedCause = cause;
        this.lastSuspendedTime = System.currentTimeMillis();
    }

    protected void onConnectionFailed(ConnectionResult connectionResult) {
        this.lastFailedStatus = connectionResult.getErrorCode();
        this.lastFailedTime = System.currentTimeMillis();
    }

    protected void onConnectedService(IInterface iint) {
        // Called from setState under stateLock when entering CONNECTED.
        this.lastConnectedTime = System.currentTimeMillis();
    }

    public Bundle getConnectionHint() {
        return null;
    }

    public String getEndpointPackageName() {
        // Throws unless the client is connected and has service info; the package returned is the
        // one chosen when binding.
        if (!isConnected() || this.serviceInfo == null) {
            throw new RuntimeException("Failed to connect when checking package");
        }
        return this.serviceInfo.getPackageName();
    }

    public boolean usesClientTelemetry() {
        return false;
    }
    
    public boolean isConnecting() {
        synchronized (this.stateLock) {
            // States 2 (remote) and 3 (local) both count as connecting.
            return connectState == 2 || connectState == 3;
        }
    }
    
    public boolean isConnected() {
        synchronized (this.stateLock) {
            return connectState == CONNECT_STATE_CONNECTED;
        }
    }

    public boolean hasConnectionInfo() {
        return connectionInfo != null;
    }

    protected boolean supportsServiceBrokerBinding() {
        return false;
    }

    /**
     * Stores the connection info and, when client telemetry is used, publishes its status.
     *
     * @param client
     * @param connectionInfo
     */
    static void setConnectionInfo(BaseGmsClient client, ConnectionInfo connectionInfo) {
        // connectionInfo must be non-null when usesClientTelemetry is true, because its telemetry
        // field is read. A missing configuration publishes a null status.
        client.connectionInfo = connectionInfo;
        if (client.usesClientTelemetry()) {
            ExtendedStatusResult telemetryConfiguration = connectionInfo.telemetryConfiguration;
            StatusHolder.getInstance().setStatus(telemetryConfiguration == null ? null : telemetryConfiguration.getStatus());
        }
    }

    /**
     * Gets the extra arguments sent with the service request.
     *
     * @return A non-null Bundle of extra_args.
     */
    protected Bundle getExtraArgs() {
        return new Bundle();
    }

    /**
     * Returns the binder of the service broker of this client.
     *
     * @return the binder of the service broker, or {@code null} if there is no broker.
     */
    public IBinder getServiceBrokerBinder() {
        synchronized (this.brokerLock) {
            return this.serviceBroker == null ? null : this.serviceBroker.asBinder();
        }
    }
 
    public Feature[] getApiFeatures() {
        return EMPTY_FEATURES;
    }

    public final Feature[] getAvailableFeatures() {
        // The volatile field is read once, so the null check and the field access use the same
        // object.
        ConnectionInfo connectionInfo2 = this.connectionInfo;
        return connectionInfo2 == null ? null : connectionInfo2.availableFeatures;
    }

    public Intent getSignInIntent() {
        throw new UnsupportedOperationException("Not a sign in API");
    }

    /**
     * Returns the telemetry configuration of the connection info, or null without connection info.
     */
    public ExtendedStatusResult getTelemetryConfiguration() {
        ConnectionInfo connectionInfo2 = this.connectionInfo;
        return connectionInfo2 == null ? null : connectionInfo2.telemetryConfiguration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so nothing is checked at runtime. T is inferred as
        // RuntimeException at the call site, which lets checked exceptions leave without a throws
        // clause. The method never returns; its return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
