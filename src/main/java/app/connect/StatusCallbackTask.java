/*
 * Base for listener tasks that turn a status code and an optional extras bundle into a
 * ConnectionResult. It resets the client's state and then passes the result to the subclass's
 * onResult.
 */
package app.connect;

import android.app.PendingIntent;
import android.os.Bundle;

import app.common.ConnectionResult;

abstract class StatusCallbackTask extends ListenerHolder {
    
    public final Bundle extras;
    public final int statusCode;
    final BaseGmsClient client;

    protected StatusCallbackTask(BaseGmsClient client, int statusCode, Bundle extras) {
        super(client, Boolean.valueOf(true));
        this.client = client;
        this.statusCode = statusCode;
        this.extras = extras;
    }

    protected final void handleResult(Object listener) {
        ConnectionResult result;
        if(statusCode == 0) {
            // When shouldSkip returns true, the client state is left unchanged and onResult is not
            // called.
            if(shouldSkip()) {
                return;
            }

            BaseGmsClient.setStateWithoutService(client, 1, null);
            // When shouldSkip returns false, a zero status is still reported, as code 8 with no
            // resolution.
            result = new ConnectionResult(8, null);
        } else {
            BaseGmsClient.setStateWithoutService(client, 1, null);
            Bundle bundle = extras;
            PendingIntent pendingIntent;
            if(bundle != null) {
                // A missing bundle or a missing "pendingIntent" entry gives a null PendingIntent,
                // so the result then has no resolution.
                pendingIntent = (PendingIntent)bundle.getParcelable("pendingIntent");
            } else {
                pendingIntent = null;
            }

            result = new ConnectionResult(statusCode, pendingIntent);
        }

        onResult(result);
    }

    protected abstract void onResult(ConnectionResult result);

    protected final void onCancel() {
    }

    protected abstract boolean shouldSkip();
}
