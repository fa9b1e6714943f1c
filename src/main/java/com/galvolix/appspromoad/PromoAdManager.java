/*
 * Keeps the app's single saved promo ad. The ad is read as JSON from default shared preferences
 * once, when the single instance is built, and held in an atomic reference. getCachedAd and hasAd
 * report the ad only while it is not dismissed. dismissAd reloads the stored ad, marks it
 * dismissed, writes it back and replaces the held copy. addListener ignores duplicates and reports
 * the current state to a new listener while the loaded flag is clear.
 */
package com.galvolix.appspromoad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

// Implemented as a singleton
public class PromoAdManager {
    /**
     * Preference key under which the ad's JSON is stored.
     */
    public static final String APP_PROMO_AD_LOADING_MANAGE_PROMO_AD = "AppPromoAdLoadingManage_promo_ad";
    private static PromoAdManager instance;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final SharedPreferences prefs;
    private final AtomicReference<PromoAd> cachedAd = new AtomicReference<>();
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private final List listeners = new ArrayList();

    /**
     * Only the first call's context decides which preferences are used; later contexts are
     * ignored.
     */
    public static PromoAdManager getInstance(Context context) {
        if (PromoAdManager.instance == null) {
            PromoAdManager.instance = new PromoAdManager(context);
        }

        return PromoAdManager.instance;
    }

    private PromoAdManager(Context appContext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Loaded once at build time, so later prefs changes are seen only through dismissAd.
        cachedAd.set(loadAdFromPrefs());
    }

    private PromoAd loadAdFromPrefs() {
        synchronized (this) {
            final String adJson = prefs.getString(APP_PROMO_AD_LOADING_MANAGE_PROMO_AD, "");
            return PromoAdJson.parseAd(adJson);
        }
    }

    /**
     * commit writes synchronously, so storage is updated before dismissAd replaces the held ad.
     */
    private void saveAdToPrefs(PromoAd ad) {
        synchronized (this) {
            prefs.edit()
                    .putString(APP_PROMO_AD_LOADING_MANAGE_PROMO_AD, PromoAdJson.toJson(ad))
                    .commit();
        }
    }

    PromoAd getCachedAd() {
        final PromoAd loadedAd = cachedAd.get();
        // A dismissed ad counts as no ad, so after dismissAd both this method and hasAd report
        // nothing.
        if (loadedAd != null && !loadedAd.isDismissed()) {
            return loadedAd;
        }

        return null;
    }

    public boolean hasAd() {
        return getCachedAd() != null;
    }

    public void removeListener(PromoAdListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public void addListener(PromoAdListener listener) {
        synchronized (this) {

            // Adding the same listener again changes nothing and sends no second notification.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);


            // Notifying with the current state unless the flag is set
            if (!loaded.get()) {
                if (hasAd()) {
                    listener.onAdReady(getCachedAd());
                } else {
                    listener.onNoAd();
                }
            }
        }
    }

    /**
     * Marking the ad as dismissed
     */
    public void dismissAd() {
        // Starts from the stored copy, not the held one; when nothing is stored, neither storage
        // nor the held ad changes.
        final PromoAd loadedAd = loadAdFromPrefs();
        if (loadedAd != null) {
            loadedAd.setDismissed(true);
            saveAdToPrefs(loadedAd);
            cachedAd.set(loadedAd);
        }
    }

    public interface PromoAdListener {
        void onAdReady(PromoAd ad);
        void onNoAd();
    }
}
