/*
 * Robolectric tests of the remove-ads bar against the stubbed billing client and ad views. Setup
 * resets the billing manager singleton, restarts the purchase manager the way app start does, and
 * opens the static click gate so taps get through. tap() clicks the bar, idles the main looper so
 * the stub store answers, and checks that a progress dialog was shown. The tests cover an unpaid
 * purchase screen, where the bar stays, and a paid one, where bar and banner go and stay gone
 * after another restart.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galvolix.fmpegmediaconverter.activity.ConvertReportActivity;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.activity.TrimDoneActivity;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.media.DebouncedClickListener;
import resources.ResourceIds;
import tasks.ConvertTask;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restart();
        // Forces the static gate of DebouncedClickListener open, so performClick in each test
        // reaches its listener whatever an earlier test left in that field.
        Field gate = DebouncedClickListener.class.getDeclaredField("enabled");
        gate.setAccessible(true);
        gate.set(null, true);
    }

    @After
    public void unpaidStore() {
        // Payment off also empties the stub store's owned list, so a purchase from the paid test
        // is not owned in the next one.
        BillingClient.setPaymentForTest(false);
    }

    /** A new process: the manager starts again and asks the store, as the splash does. */
    private void restart() throws Exception {
        Field instance = InAppBillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PurchaseManager.create(app, "mp3cutter").start();
        // The stub store posts its connection and query answers to the main looper; idle() runs
        // them before any activity reads the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TrimDoneActivity openDone() {
        Intent intent = new Intent(app, TrimDoneActivity.class).setData(Uri.parse("/sdcard/Music/song.mp3"));
        return Robolectric.buildActivity(TrimDoneActivity.class, intent).setup().get();
    }

    private static void tap(View bar) {
        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the wait dialog came first, then the store's answer
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void unpaidTapShowsTheStoresAnswerAndTheBarStays() {
        TrimDoneActivity done = openDone();
        View bar = done.findViewById(R.id.remove_ad);
        ViewGroup banner = done.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The banner holds an AdView even though the stub never fills it.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        Intent reportIntent = ConvertReportActivity.createIntent(app, new ConvertTask[]{
                ConvertTask.create(null, "/sdcard/Music/out.mp3", 3000)}, null);
        ConvertReportActivity report = Robolectric.buildActivity(ConvertReportActivity.class, reportIntent).setup().get();
        // The conversion report screen shows its own remove-ad view too, checked here while
        // nothing is bought.
        assertEquals(View.VISIBLE, report.findViewById(ResourceIds.removeAdView).getVisibility());

        tap(bar);
        // With payment off the stub purchase screen ends with USER_CANCELED, which the app shows
        // as this message.
        assertEquals(app.getString(R.string.billing_msg_user_canceled), message());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void paidPurchaseHidesTheBarAndTheAdsAlsoAfterARestart() throws Exception {
        BillingClient.setPaymentForTest(true);
        TrimDoneActivity done = openDone();
        tap(done.findViewById(R.id.remove_ad));
        assertEquals(app.getString(R.string.billing_msg_ad_free_ok), message());
        assertEquals(View.GONE, done.findViewById(R.id.remove_ad).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.banner_container).getVisibility());

        // restart() clears only the manager singleton; the stub store still owns the purchase and
        // the shared preferences remain, so the new manager finds the app ad-free.
        restart();
        TrimDoneActivity again = openDone();
        assertEquals(View.GONE, again.findViewById(R.id.remove_ad).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.banner_container).getVisibility());
    }
}
