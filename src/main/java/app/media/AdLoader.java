package app.media;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads banner ads with the view hidden until content arrives.
 */
public abstract class AdLoader {

    public static void loadBannerAd(AdView adView, AdListener listener) {

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Hidden before loading; a caller-supplied listener must show the view itself.
            adView.setVisibility(View.GONE);
            // by default the banner is only shown once an ad has loaded
            if (listener == null) {
                listener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                };
            }
            adView.setAdListener(listener);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            // ad setup errors are ignored
        }
    }
}
