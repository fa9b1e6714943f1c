/*
 * Contract for a consent form that exposes a status code and whether it is showing, and is shown
 * with a ConsentConfig, reporting dismissal and a ResultInfo through separate callbacks.
 */
package app.consent;

import android.app.Activity;

public interface ConsentForm {
    int getStatus();

    boolean isShowing();

    void show(Activity activity, ConsentConfig configuration, FormDismissCallback dismissCallback, FormResultCallback resultCallback);

    interface FormDismissCallback {
        void onDismiss();
    }

    interface FormResultCallback {
        void onResult(ResultInfo data);
    }
}
