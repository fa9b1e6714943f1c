/*
 * Runs one purchase attempt from the main thread and reports the outcome through a
 * PurchaseCallback. run checks the thread and the activity, registers this object for billing
 * events, shows a non-cancelable spinner that closes itself after a timeout, and starts the
 * purchase flow if the billing manager reports a connection. The @Subscribe handlers then take
 * over on the main thread: a ready event launches the flow, a response event reports the code and
 * shows a matching message, and a disconnect event reports an error. The response and disconnect
 * handlers unregister this object.
 */
package purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.PurchaseFlowReadyEvent;
import events.PurchaseResponseEvent;
import events.ServiceDisconnectedEvent;

public class PurchaseExecutor implements Runnable {

    /**
     * The spinner is closed after at most 3000 ms even if no event arrives; the purchase itself is
     * not cancelled.
     */
    private static final int TIMEOUT_THRESHOLD_MILLIS = 3000;
    private static final int WHAT_DIALOG_TIMEOUT = 1;

    private ProgressDialog progressDialog;
    private InAppBillingManager billingManager;
    private PurchaseCallback callback;
    /**
     * Weak, so a pending purchase does not keep the activity alive; every use re-checks for null,
     * finishing or destroyed.
     */
    private WeakReference<AppCompatActivity> activityRef;
    // Dismisses the progress dialog once the timeout message arrives
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the timeout message acts; the handler runs on the main looper, where the dialog
            // was shown.
            if (msg.what == WHAT_DIALOG_TIMEOUT) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    PurchaseExecutor(AppCompatActivity activity, PurchaseCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
        this.billingManager = InAppBillingManager.getInstance(activity);
    }

    private void unregisterFromEvents() {
        InAppBillingManager.unregister(this);
    }

    @Override
    public void run() {
        // Failures are passed to the callback instead of thrown; with no callback, run returns
        // silently.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (callback != null) {
                callback.onError(new IllegalStateException(formatLog("Purchase process this should run in main thread")));
                return;
            }
            return;
        }
        AppCompatActivity mActivity = activityRef.get();
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException(formatLog("activity is null or destroyed")));
                return;
            }
            return;
        }
        // Registration comes before connecting, so events raised while the connection is made are
        // received.
        InAppBillingManager.register(this);
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(mActivity.getString(StringIds.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        handler.sendEmptyMessageDelayed(WHAT_DIALOG_TIMEOUT, TIMEOUT_THRESHOLD_MILLIS);
        // When this returns false, the flow is launched by the PurchaseFlowReadyEvent handler
        // instead, if that event arrives.
        if (billingManager.ensureConnected(true)) {
            billingManager.launchPurchaseFlow(mActivity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseFlowReadyEvent event) {
        // Cancels the pending timeout so a later message cannot act on a dismissed dialog.
        handler.removeMessages(WHAT_DIALOG_TIMEOUT);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // The activity is gone, so listening stops; the callback is not told in this case.
            unregisterFromEvents();
        } else {
            billingManager.launchPurchaseFlow(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseResponseEvent event) {
        Activity activity;
        int msgResId;
        handler.removeMessages(WHAT_DIALOG_TIMEOUT);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Unregistering first means later events no longer reach this executor.
        unregisterFromEvents();
        if (callback != null) {
            // The callback gets the raw code before any message is chosen, including codes that
            // end without a dialog.
            callback.onResponse(event.getResponseCode());
        }
        // Code 6 and any unlisted code use StringIds.error. For code 0, an ad-free state other than
        // 0 or 1 returns without a dialog.
        switch (event.getResponseCode()) {
            case -2:
                msgResId = StringIds.featureNotSupported;
                break;
            case -1:
                msgResId = StringIds.serviceDisconnected;
                break;
            case 0:
                int adFreeState = billingManager.getAdFreeState();
                if (adFreeState == 0) {
                    msgResId = StringIds.adFreeOk;
                    break;
                } else if (adFreeState == 1) {
                    msgResId = StringIds.adFreeNotConfirmed;
                    break;
                } else {
                    return;
                }
            case 1:
                msgResId = StringIds.userCanceled;
                break;
            case 2:
                msgResId = StringIds.serviceUnavailable;
                break;
            case 3:
                msgResId = StringIds.billingUnavailable;
                break;
            case 4:
                msgResId = StringIds.itemUnavailable;
                break;
            case 5:
                msgResId = StringIds.developerError;
                break;
            case 7:
                msgResId = StringIds.itemAlreadyOwned;
                break;
            case 8:
                msgResId = StringIds.itemNotOwned;
                break;
            default:
                msgResId = StringIds.error;
                break;
        }
        activity = activityRef.get();
        // If the activity is gone, no dialog is shown; the callback has already been notified.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
        } else {
            new AlertDialog.Builder(activity)
                .setMessage(msgResId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The listener is empty; the OK button only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceDisconnectedEvent event) {
        // Same cleanup as a response, but reported through onError instead of onResponse.
        handler.removeMessages(WHAT_DIALOG_TIMEOUT);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        unregisterFromEvents();
        if (callback != null) {
            callback.onError(new Exception(formatLog("InApp billing service disconnected")));
        }
    }

    /**
     * Locale.US keeps the output fixed; "activity is null or destroyed" becomes "PurchaseExecutor:
     * activity is null or destroyed".
     */
    private static String formatLog(String log) {
        return String.format(Locale.US, "%s: %s", "PurchaseExecutor", log);
    }

    /**
     * onError covers the thread, activity and disconnect failures; onResponse gets every purchase
     * response code.
     */
    public interface PurchaseCallback {
        void onError(Exception e);

        void onResponse(int purchaseResponseCode);
    }
}
