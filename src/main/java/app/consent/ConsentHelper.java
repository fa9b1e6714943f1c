/*
 * Static entry points to consent UI. Both methods look up the ConsentComponent for the given
 * Context: one returns its ConsentForm, the other passes both callbacks to its dialog loader's
 * load.
 */
package app.consent;

import android.content.Context;

import internal.ConsentComponent;

public abstract class ConsentHelper {
    public static ConsentForm getConsentForm(Context context) {
        return ConsentComponent.getInstance(context).getConsentForm();
    }

    public static void showConsentDialog(Context context, DialogCallback dialogCallback, ConsentResultCallback resultCallback) {
        ConsentComponent.getInstance(context).getDialogLoader().load(dialogCallback, resultCallback);
    }

    public interface ConsentResultCallback {
        void onResult(ResultInfo data);
    }

    public interface DialogCallback {
        void onDialog(ConsentDialog consentDialog);
    }
}
