/*
 * Wraps a MeasurementClient and forwards every instance call to it: user identity and properties,
 * screen tracking, event logging, default event parameters and consent. The delegate is fixed at
 * construction and shared by all methods. No state of its own is kept, so call order and threading
 * follow whatever the client requires. The static factory gets its logger through
 * MeasurementClient.getInstance rather than through the constructor.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementClient;

import java.util.List;
import java.util.Map;

public class EventLogger {
    private final MeasurementClient delegate;

    public EventLogger(MeasurementClient delegate) {
        this.delegate = delegate;
    }

    /**
     * Constructs nothing here: the result is whatever getLogger returns on the client instance
     * obtained for these five arguments.
     */
    public static EventLogger createLogger(Context context, String name, String version, String screenName, Bundle arguments) {
        return MeasurementClient.getInstance(context, name, version, screenName, arguments).getLogger();
    }

    public void setUserId(String userId) {
        delegate.setUserId(userId);
    }

    public String getAppInstanceId() {
        return delegate.getAppInstanceId();
    }

    public String getGmpAppId() {
        return delegate.getGmpAppId();
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        delegate.setCurrentScreen(activity, screenName, screenClassOverride);
    }

    public List getUserProperties(String nullOrEmpty, String optionalDelegationToken) {
        return delegate.getUserProperties(nullOrEmpty, optionalDelegationToken);
    }

    /**
     * The String parameter named delegate shadows the field, so the field has to be reached
     * through this.
     */
    public Map getUserPropertiesMap(String key, String delegate, boolean key2) {
        return this.delegate.getUserPropertiesMap(key, delegate, key2);
    }

    /**
     * Always passes true as the client's fourth argument, so callers cannot choose that flag.
     */
    public void setUserProperty(String mode, String eventOrScreenBlock, Object value) {
        delegate.setUserProperty(mode, eventOrScreenBlock, value, true);
    }

    public void logEvent(String origin, String name, Bundle params) {
        delegate.logEvent(origin, name, params);
    }

    public void clearConditionalUserProperty(String key) {
        delegate.clearConditionalUserProperty(key);
    }

    public String getAppName() {
        return delegate.getAppName();
    }

    public int getMaxUserProperties(String parameters) {
        return delegate.getMaxUserProperties(parameters);
    }

    public void setDefaultEventParameters(Bundle defaultParameters) {
        delegate.setDefaultEventParameters(defaultParameters);
    }

    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    public void setConsent(Bundle consent) {
        delegate.setConsent(consent);
    }

    public String getCurrentScreenName() {
        return delegate.getCurrentScreenName();
    }

    /**
     * Both consent methods go through performAction: this one passes true and returns the client's
     * Bundle, while setConsentDefaults passes false and discards any result.
     */
    public Bundle getConsentSettings(Bundle consent) {
        return delegate.performAction(consent, true);
    }

    public String getCurrentScreenClass() {
        return delegate.getCurrentScreenClass();
    }

    public void logEventWithOrigin(String str, String name, Bundle attributes) {
        delegate.logEventWithOrigin(str, name, attributes);
    }

    public void setConsentDefaults(Bundle configuration) {
        delegate.performAction(configuration, false);
    }
}
