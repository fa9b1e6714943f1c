/*
 * Handles a status result for a ServiceClient. It either schedules a state check or reports the
 * failure to the client's progress callbacks and records it.
 */
package app.connect;

import android.os.Bundle;

import app.common.ConnectionResult;

public final class StatusCallback extends StatusCallbackTask {
    final ServiceClient serviceClient;

    public StatusCallback(ServiceClient serviceClient, int code, Bundle bundle) {
        super(serviceClient, code, null);
        this.serviceClient = serviceClient;
    }

    @Override
    protected final boolean shouldSkip() {
        // Reports RESULT_SUCCESS through onConnectionFailed and returns true to
        // StatusCallbackTask.
        this.serviceClient.connectionProgressCallbacks.onConnectionFailed(ConnectionResult.RESULT_SUCCESS);
        return true;
    }

    @Override
    protected final void onResult(ConnectionResult connectionResult) {
        // When the client needs a local service whose class loads, this schedules a state check
        // with 16 and returns without reporting or recording the result.
        if (this.serviceClient.requiresLocalService() && ServiceClient.isServiceClassLoadable(this.serviceClient)) {
            ServiceClient.scheduleStateCheck(this.serviceClient, 16);
            return;
        }
        this.serviceClient.connectionProgressCallbacks.onConnectionFailed(connectionResult);
        this.serviceClient.setLastFailedStatus(connectionResult);
    }
}
