/*
 * Starts Google Mobile Ads loads. Interstitials go through InterstitialAd.load with the caller's
 * callback. Banners go through loadBanner, which attaches a listener to the AdView and then
 * requests an ad. Both paths build a new default AdRequest from createAdRequest.
 */
package app.media2;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class AdLoader
{
    public static void loadInterstitial(Context context, String adUnitId, InterstitialAdLoadCallback listener)
    {
        InterstitialAd.load(context, adUnitId, createAdRequest(), listener);
    }

    public static AdRequest createAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    public static void loadBanner(final AdView adView, AdListener callback)
    {
        try
        {
            // With no listener from the caller, the default one makes the banner visible only
            // after an ad has loaded.
            if(callback == null)
            {
                callback = new AdListener()
                    {
                    
                        @Override
                        public void onAdLoaded()
                        {
                            adView.setVisibility(View.VISIBLE);
                        }
                    };
            }
            
            // Any exception from setting the listener or loading the ad is swallowed, and the view
            // keeps its current visibility.
            adView.setAdListener(callback);
            adView.loadAd(createAdRequest());
        }
        catch (Exception e)
        {
        }
    }
}
