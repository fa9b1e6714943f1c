/*
 * Bridges the binder callback to a task: the service's reply becomes an AppSetIdResult, which goes
 * with the status to TaskResultHelper to complete the source that the remote call created.
 */
package appset;

import com.google.android.gms.common.api.Status;

import app.calls.TaskResultHelper;
import app.ids.AppSetIdResult;
import app.ids.AppSetInfoParcel;
import app.tasks.TaskCompletionSource;

final class TaskIdCallback extends AppSetIdCallbackStub {
    final TaskCompletionSource taskSource;

    TaskIdCallback(AppSetClient appSetClient, TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override // appset.AppSetIdCallback
    public final void onAppSetIdResult(Status status, AppSetInfoParcel info) {
        AppSetIdResult result;
        // A null info gives a null result, which is still passed on along with the status.
        if (info != null) {
            result = new AppSetIdResult(info.getId(), info.getScope());
        } else {
            result = null;
        }
        TaskResultHelper.completeTask(status, result, this.taskSource);
    }
}
