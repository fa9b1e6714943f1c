/*
 * Supplies fixed AdMob ad unit ID strings through static getters and starts the Mobile Ads SDK.
 * Five getters cover banner, interstitial, native, rewarded and app-open formats, and four of
 * those formats (all but app-open) also have an alternate getter. Ad loading code reads these IDs,
 * and initializeAds should run before ads are requested.
 */
package app.media;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

  /**
   * Ad unit IDs for AdMob.
   */
  public abstract class AdUnitIds {
      /**
       * Each getter returns a constant literal, so every call gives the same value and nothing is
       * read from configuration at runtime.
       */
      public static String getBannerAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000001";
      }
      public static String getInterstitialAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000002";
      }
      public static String getNativeAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000003";
      }
      public static String getRewardedAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000004";
      }
      public static String getAppOpenAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000005";
      }

      public static String getBannerAltAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000006";
      }
      public static String getInterstitialAltAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000007";
      }
      public static String getNativeAltAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000008";
      }
      public static String getRewardedAltAdUnitId() {
          return "ca-app-pub-0000000000000000/0000000009";
      }

      // === AdMob Initialization ===
      public static void initializeAds(Context context) {
          // MobileAds.initialize runs asynchronously and returns at once; the completion callback
          // passed here does nothing with the status.
          MobileAds.initialize(context, new OnInitializationCompleteListener() {
              @Override
              public void onInitializationComplete(InitializationStatus initializationStatus) {
              }
          });
      }
  }
