/*
 * Requests an app set ID from a remote service through the shared ServiceApi machinery.
 * fetchAppSetId first checks service availability, and only when that check returns 0 does it
 * submit a read call that runs AppSetRemoteCall. Otherwise it returns a task that has already
 * failed with an ApiStatusException carrying status 17, which AppSetIdFallbackClient sends on to
 * its local source.
 */
package appset;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.api.ApiDefinition;
import app.api.ApiStatusException;
import app.api.ServiceApi;
import app.availability.ServiceAvailability;
import app.ids.AppSetFeatures;
import app.ids.AppSetIdSource;
import app.tasks.ServiceBroker;
import app.tasks.Task;

public final class AppSetClient extends ServiceApi implements AppSetIdSource {
    /**
     * These fields are static, so every instance shares one ApiDefinition, and its factory builds
     * the client that the remote call later casts back.
     */
    private static final ApiDefinition.Key clientKey = new ApiDefinition.Key();
    private static final ApiDefinition.ClientBuilder clientFactory = new AppSetClientFactory();
    private static final ApiDefinition appSetApi = new ApiDefinition("AppSet.API", clientFactory, clientKey);
    private final Context appContext;
    private final ServiceAvailability availabilityChecker;

    AppSetClient(Context context, ServiceAvailability serviceAvailability) {
        super(context, appSetApi, ApiDefinition.Options.NONE, ServiceApi.Settings.DEFAULT);
        this.appContext = context;
        this.availabilityChecker = serviceAvailability;
    }

    @Override // app.ids.AppSetIdSource
    public final Task fetchAppSetId() {
        if (this.availabilityChecker.checkAvailability(this.appContext, 212800000) == 0) {
            return submitRead(TaskApiCall.builder().setFeatures(AppSetFeatures.APP_SET_ID).run(new AppSetRemoteCall(this)).setAutoResolveMissingFeatures(false).setMethodKey(27601).build());
        }
        return ServiceBroker.failedTask(new ApiStatusException(new Status(17)));
    }
}
