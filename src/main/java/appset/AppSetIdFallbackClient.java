/*
 * Wraps the remote AppSetClient together with a LocalAppSetIdSource and chooses between them on
 * each request. A continuation inspects the remote task's outcome: success or cancellation passes
 * through, some ApiStatusException codes rerun the request on the local source, two other codes
 * become generic retry messages, and anything else passes through unchanged.
 */
package appset;

import android.content.Context;

import app.api.ApiStatusException;
import app.availability.ServiceAvailability;
import app.ids.AppSetIdSource;
import app.tasks.ServiceBroker;
import app.tasks.Task;

public final class AppSetIdFallbackClient implements AppSetIdSource {
    private final AppSetIdSource primaryClient;
    private final AppSetIdSource fallbackClient;

    public AppSetIdFallbackClient(Context context) {
        ServiceAvailability availability = ServiceAvailability.getInstance();
        this.primaryClient = new AppSetClient(context, availability);
        this.fallbackClient = LocalAppSetIdSource.forContext(context);
    }

    @Override // app.ids.AppSetIdSource
    public final Task fetchAppSetId() {
        return this.primaryClient.fetchAppSetId().continueWithTask(result -> {
            // A cancelled task is returned as it is, so cancellation never triggers the fallback.
            if (result.isSuccessful() || result.isCanceled()) {
                return result;
            }
            Exception exception = result.getException();
            if (exception instanceof ApiStatusException) {
                int errorCode = ((ApiStatusException) exception).getStatusCode();
                // These status codes are served by the fallback source instead
                if (errorCode == 43001 || errorCode == 43002 || errorCode == 43003 || errorCode == 17) {
                    return this.fallbackClient.fetchAppSetId();
                }
                // Codes 43000 and 15 replace the original exception, so callers lose its status
                // code and see only the message.
                if (errorCode == 43000) {
                    return ServiceBroker.failedTask(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                }
                if (errorCode == 15) {
                    return ServiceBroker.failedTask(new Exception("The operation to get app set ID timed out. Please try again later."));
                }
            }
            return result;
        });
    }
}
