/*
 * Robolectric tests of the in-app purchase flow against the stubbed billing client. Each test
 * clears the InAppBillingManager singleton by reflection and builds an activity. connect() then
 * starts a PurchaseManager and idles the main looper, so the stub's posted connection and query
 * answers have run before the manager is fetched. The first test buys through showDialog with
 * payment on and checks the dialog text, the callback's answers, the EventBus announcement and the
 * stored preference. The second feeds response codes straight into PurchaseExecutor.onEvent and
 * checks which message, if any, each one brings up.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.galvolix.mp3cutter.R;

import events.PurchaseResponseEvent;
import events.PurchaseStatusEvent;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private AppCompatActivity activity;
    /**
     * Errors and response codes land in one list in arrival order, so a single equals check proves
     * both how many answers came and of which kind.
     */
    private final List<Object> answers = new ArrayList<>();
    private final PurchaseExecutor.PurchaseCallback callback = new PurchaseExecutor.PurchaseCallback() {
        @Override
        public void onError(Exception e) {
            answers.add(e);
        }

        @Override
        public void onResponse(int purchaseResponseCode) {
            answers.add(purchaseResponseCode);
        }
    };

    @Before
    public void freshInstall() throws Exception {
        restart();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void unpaidStore() {
        // Turning payment off also empties the stub store's owned purchases, so no bought product
        // carries into the next test.
        BillingClient.setPaymentForTest(false);
    }

    private static void restart() throws Exception {
        // Nulling the static field makes the next getInstance build a new manager; if the field is
        // renamed, setup fails with NoSuchFieldException.
        Field instance = InAppBillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private InAppBillingManager connect() {
        PurchaseManager manager = PurchaseManager.create(activity, "mp3cutter");
        manager.start();
        // The stub billing client posts every answer to the main looper, so without idle() the
        // connection and purchase query would still be pending.
        shadowOf(Looper.getMainLooper()).idle();
        return InAppBillingManager.getInstance(activity);
    }

    private String lastMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void paidPurchaseIsAcknowledgedStoredAndAnnounced() throws Exception {
        Screen screen = new Screen();
        PurchaseManager.init(screen);
        BillingClient.setPaymentForTest(true);
        InAppBillingManager manager = connect();

        manager.showDialog(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseManager.release(screen);
        assertEquals(activity.getString(R.string.billing_msg_ad_free_ok), lastMessage());
        // Exactly one answer, code 0, which is BillingResponseCode.OK in the stub; an exception
        // passed to onError would have been recorded here instead.
        assertEquals(List.of(0), answers);
        assertEquals(List.of(true), screen.announced);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("inapp_is_ad_free", false));
        assertFalse(manager.isAdFree());
        assertFalse(manager.canPurchaseAdFree(activity));
        // the executor stops listening once the store has answered
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(PurchaseResponseEvent.class));
    }

    public static class Screen {
        final List<Boolean> announced = new ArrayList<>();

        @Subscribe
        public void onEvent(PurchaseStatusEvent event) {
            announced.add(event.isPurchased());
        }
    }

    @Test
    public void responseCodesShowTheirMessages() {
        InAppBillingManager manager = connect();
        // Each call hands the event to a new executor directly, bypassing EventBus, so only the
        // code and the stored ad-free state decide the message; 3 is the library's
        // BILLING_UNAVAILABLE.
        new PurchaseExecutor(activity, callback).onEvent(new PurchaseResponseEvent(3));
        assertEquals(activity.getString(R.string.billing_msg_billing_unavailable), lastMessage());
        new PurchaseExecutor(activity, callback).onEvent(new PurchaseResponseEvent(0));
        assertEquals(activity.getString(R.string.billing_msg_ad_free_not_confirmed), lastMessage());
        // commit() writes synchronously, so the next executor already reads the ad-free key as
        // true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("inapp_is_ad_free", true).commit();
        new PurchaseExecutor(activity, callback).onEvent(new PurchaseResponseEvent(0));
        assertEquals(activity.getString(R.string.billing_msg_ad_free_ok), lastMessage());

        // an OK with the state still unknown shows nothing
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("inapp_is_ad_free").commit();
        // With the key removed the manager reports -1, the unknown state, which the executor
        // answers with no dialog.
        assertEquals(-1, manager.getAdFreeState());
        // Clearing the recorded dialogs is what lets assertNull tell that the last onEvent opened
        // none.
        ShadowDialog.reset();
        new PurchaseExecutor(activity, callback).onEvent(new PurchaseResponseEvent(0));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
