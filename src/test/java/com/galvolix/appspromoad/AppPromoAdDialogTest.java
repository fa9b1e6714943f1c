/*
 * Robolectric tests, run with French resources, of the promotional ad dialog and the ad JSON
 * format. Each test first clears PromoAdManager's singleton by reflection. It then stores an ad's
 * JSON in default shared preferences under the manager's key before creating and showing the
 * dialog, so the dialog shows that ad. The tests cover an image ad sized by its ratio with the yes
 * button, a video ad played in a web view with the no button, and a JSON round trip.
 */
package com.galvolix.appspromoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleRegistry;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class AppPromoAdDialogTest {
    /**
     * An image ad (adType 0) of 400 by 100 with English and French titles but only an English
     * description; its cover address points at a missing file.
     */
    private static final String IMAGE_AD = "{\"adType\":0,\"width\":400,\"height\":100,"
            + "\"titles\":{\"en\":\"Try our editor\",\"fr\":\"Essayez notre éditeur\"},"
            + "\"descriptions\":{\"en\":\"Free\"},"
            + "\"clickUrl\":\"https://example.org/app\",\"videoUrl\":\"file:///nonexistent/cover.png\"}";
    /**
     * A video ad (adType 1) with no size and only an English title.
     */
    private static final String VIDEO_AD = "{\"adType\":1,\"titles\":{\"en\":\"Watch\"},"
            + "\"clickUrl\":\"https://example.org/video\",\"videoUrl\":\"https://youtu.be/abcdefghijk\"}";

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The singleton lives in a static field, so it is set to null on no instance; otherwise an
        // ad loaded in one test would carry into the next.
        Field instance = PromoAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    private AppPromoAdDialog open(String json) {
        // commit writes synchronously, so the ad is stored before create reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(PromoAdManager.APP_PROMO_AD_LOADING_MANAGE_PROMO_AD, json).commit();
        AppPromoAdDialog dialog = AppPromoAdDialog.create(activity, activity, null);
        dialog.show();
        // Runs queued main-thread work so the dialog's content is filled in before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void imageAdShowsInTheDeviceLanguageSizedByItsRatioAndYesOpensTheLink() {
        AppPromoAdDialog dialog = open(IMAGE_AD);
        // Under the fr qualifier the French title is chosen; the description has no fr entry and
        // falls back to English.
        assertEquals("Essayez notre éditeur", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Free", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        AspectRatioImageView image = dialog.findViewById(R.id.cover_image);
        assertEquals(View.GONE, dialog.findViewById(R.id.player_view).getVisibility());
        // Measured at exactly 800 px wide with free height, the 400 by 100 ratio gives 800 × 100 /
        // 400 = 200 px.
        image.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, image.getMeasuredHeight());

        dialog.findViewById(R.id.button_yes).performClick();
        // Yes opens the ad's click address as a view intent started through the application.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
        assertFalse(dialog.isShowing());
        // After yes, the manager holds no ad.
        assertFalse(PromoAdManager.getInstance(activity).hasAd());
        // saved as dismissed, so a later start finds no ad
        assertTrue(PromoAdJson.parseAd(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(PromoAdManager.APP_PROMO_AD_LOADING_MANAGE_PROMO_AD, "")).isDismissed());
    }

    @Test
    public void videoAdCuesItsVideoAndNoKeepsTheAd() throws Exception {
        // Opening the video ad hides the cover image and shows the player view holding the web
        // view.
        AppPromoAdDialog dialog = open(VIDEO_AD);
        assertEquals("Watch", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.cover_image).getVisibility());
        WebView web = findWebView((ViewGroup) dialog.findViewById(R.id.player_view));
        // the player starts once the system reports a network
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The dialog's network callbacks are fed a network so the player can go ahead.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The test plays the player page's part through the bridge the web view exposes to
        // JavaScript: first the API reports ready, then the player; only after both does the
        // player load or cue the ad's video.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // Either a load or a cue call is accepted; the single wildcard after the parenthesis is
        // the quote around the video id.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("javascript:(load|cue)Video\\(.abcdefghijk.*"));

        LifecycleRegistry lifecycle = (LifecycleRegistry) activity.getLifecycle();
        // The observer count is taken before closing, so the check below shows exactly one
        // observer removed.
        int observers = lifecycle.getObserverCount();
        dialog.findViewById(R.id.button_no).performClick();
        assertFalse(dialog.isShowing());
        // closed: the dialog leaves the activity's lifecycle and its player is released
        assertEquals(observers - 1, lifecycle.getObserverCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
        // No keeps the ad for a later start and opens nothing.
        assertTrue(PromoAdManager.getInstance(activity).hasAd());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void jsonRoundTripKeepsTheAd() {
        // The ad is parsed, marked dismissed, written back to JSON and parsed again; the sized
        // subtype, flag, link and titles all survive.
        PromoAd ad = PromoAdJson.parseAd(IMAGE_AD);
        ad.setDismissed(true);
        PromoAdWithSize back = (PromoAdWithSize) PromoAdJson.parseAd(PromoAdJson.toJson(ad));
        assertEquals(400, back.getWidth());
        assertEquals(100, back.getHeight());
        assertTrue(back.isDismissed());
        assertEquals("https://example.org/app", back.getClickUrl());
        assertEquals("Essayez notre éditeur", back.getLocalizedTitle("fr"));
        // A language with no title of its own falls back to the English title.
        assertEquals("Try our editor", back.getLocalizedTitle("de"));
        // An empty string yields null rather than an ad.
        assertNull(PromoAdJson.parseAd(""));
    }

    /**
     * Depth-first search through nested groups; returns the first web view found, or null if there
     * is none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
            if (child instanceof ViewGroup) {
                WebView web = findWebView((ViewGroup) child);
                if (web != null) return web;
            }
        }
        return null;
    }
}
