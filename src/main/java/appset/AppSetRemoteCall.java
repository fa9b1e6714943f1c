/*
 * Performs the remote step of a fetch: invoke receives the connected AppSetServiceClient and the
 * task's completion source. It then asks the service proxy for IDs with empty request parameters
 * and completes the task through TaskIdCallback.
 */
package appset;

import app.calls.RemoteInvocation;
import app.ids.AppSetRequestParams;
import app.tasks.TaskCompletionSource;

public final class AppSetRemoteCall implements RemoteInvocation {
    public final AppSetClient client;

    public AppSetRemoteCall(AppSetClient appSetClient) {
        this.client = appSetClient;
    }

    @Override // app.calls.RemoteInvocation
    public final void invoke(Object obj, Object obj2) {
        AppSetClient appSetClient = this.client;
        ((AppSetServiceProxy) ((AppSetServiceClient) obj).getService()).getAppSetIds(new AppSetRequestParams(null, null), new TaskIdCallback(appSetClient, (TaskCompletionSource) obj2));
    }
}
