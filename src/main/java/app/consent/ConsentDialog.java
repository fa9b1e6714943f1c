/*
 * Contract for a dialog shown over an Activity that reports its outcome as a ResultInfo.
 */
package app.consent;

import android.app.Activity;

public interface ConsentDialog {
    void show(Activity activity, ResultCallback resultCallback);

    interface ResultCallback {
        void onResult(ResultInfo data);
    }
}
