/*
 * Tests the start-up path from the launcher to the home screen and on to the audio list. Each test
 * resets the billing singleton first, so each one starts like a new process. home() walks the
 * splash screen, the notification permission screen and the home screen by passing each started
 * intent and result to the next activity. Other tests check the splash screen's wait for billing,
 * with and without a stored ad-free state; the permission screen's dialog and how it ends; and the
 * splash screen being recreated while the permission screen is open.
 */
package com.galvolix.mp3cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.activity.FromHome;
import com.galvolix.mp3cutter.activity.MainActivity;
import com.galvolix.mp3cutter.activity.PostNotificationGrantPermissionActivity;
import com.galvolix.mp3cutter.activity.RingtoneSelect;
import com.galvolix.mp3cutter.activity.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.res2.StringIds;

import purchase.InAppBillingManager;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void forgetBillingManager() throws Exception {
        // the manager is a process-wide singleton; each test is a fresh process start
        Field instance = InAppBillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Launcher → splash → notification permission screen → home screen. */
    private static MainActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent must resolve to the splash screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Lets the splash screen's queued start-up work run before its started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The splash screen starts the notification permission screen for a result and waits for
        // it.
        Intent permission = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PostNotificationGrantPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // the billing stand-in answered: nothing bought, so ads are shown
        assertEquals(1, InAppBillingManager.getInstance(context).getAdFreeState());

        // With notifications enabled, the permission screen finishes while it is being set up,
        // without asking.
        Activity grant = Robolectric.buildActivity(PostNotificationGrantPermissionActivity.class, permission).setup().get();
        assertTrue(grant.isFinishing());
        // The splash screen gets the permission screen's own result code, then starts home and
        // finishes.
        shadowOf(splash).receiveResult(permission, shadowOf(grant).getResultCode(), null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Home is built from the intent the splash screen started, so any extras it carries reach
        // it.
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /** Launcher → home screen → a tool opens the audio list. */
    @Test
    public void launcherReachesHomeScreenWhoseToolsOpenTheAudioList() {
        // With every required permission granted, home asks for nothing, and tool clicks go
        // straight to the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        MainActivity main = home();
        int[] tools = {R.id.tool_cut, R.id.tool_merge, R.id.tool_amplify, R.id.tool_convert};
        for (int i = 0; i < tools.length; i++) {
            main.findViewById(tools[i]).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(RingtoneSelect.class.getName(), list.getComponent().getClassName());
            // The tools map to ACTION_TYPE 1 to 4 in order: cut, merge, amplify, convert.
            assertEquals(i + 1, list.getIntExtra("ACTION_TYPE", 0));
        }
    }

    /** A new install, nothing granted: home asks through the permission screen; allowed, Cut lists the audio. */
    @Test
    public void newInstallIsAskedForTheAudioAndThenListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The title "Alpha song" is the one the list row is looked up by at the end.
        FromHome.addAudio("alpha.mp3", "Alpha song", 1);
        MainActivity main = home();

        // Without storage permissions, home starts the permission screen for a result as soon as
        // it opens.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermissionsRequestActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The screen receives one explanation text for each permission, read first and then write.
        assertArrayEquals(new String[]{app.getString(StringIds.permissionReadStorage),
                app.getString(StringIds.permissionWriteStorage)}, asked.intent.getStringArrayExtra("messages"));
        PermissionsRequestActivity screen =
                Robolectric.buildActivity(PermissionsRequestActivity.class, asked.intent).setup().get();
        // the system prompt: the user allows
        ShadowActivity.PermissionsRequest prompt = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(prompt.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission asked.
        screen.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[prompt.requestedPermissions.length]);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Home gets the OK result; after that the Cut tool can list the audio.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);

        main.findViewById(R.id.tool_cut).performClick();
        // Starts the list activity from the intent Cut produced, so its extras drive what is
        // listed.
        RingtoneSelect list = FromHome.startList(shadowOf(main).getNextStartedActivity());
        assertNotNull(FromHome.row(list, "Alpha song"));
    }

    @Test
    public void unknownStateWaitsForBillingUntilTheTimeout() {
        Context context = RuntimeEnvironment.getApplication();
        // no product id known yet: no billing client, so no billing event will come
        InAppBillingManager.getInstance(context, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 4900 ms in, the splash screen is still waiting for a billing answer that will not come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 200 ms goes past the timeout, somewhere between 4900 and 5100 ms, and the splash
        // screen moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PostNotificationGrantPermissionActivity.class.getName(), next.getComponent().getClassName());
        // The timeout leads on exactly once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void knownStateGoesStraightOnWithoutTheSplashLayout() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored ad-free flag gives a known state, so the splash screen has no need to wait for
        // billing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("inapp_is_ad_free", true).commit();
        // Only create() is run: the next screen is already started during onCreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PostNotificationGrantPermissionActivity.class.getName(), next.getComponent().getClassName());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // No child views means the splash layout was never set.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void permissionScreenAsksOnlyWhileNotificationsAreOff() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // With notifications off, the screen stays open and shows its dialog.
        shadowOf(notifications).setNotificationsEnabled(false);
        PostNotificationGrantPermissionActivity grant =
                Robolectric.buildActivity(PostNotificationGrantPermissionActivity.class).setup().get();
        assertFalse(grant.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Declining in the dialog finishes the screen with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grant.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grant).getResultCode());
    }

    /** Notifications turned on (in the system's settings) while the dialog shows: back on the screen, it ends and takes the dialog. */
    @Test
    public void grantWhileTheDialogShowsEndsTheScreenAndItsDialog() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<PostNotificationGrantPermissionActivity> screen =
                Robolectric.buildActivity(PostNotificationGrantPermissionActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Notifications are turned on behind the dialog, and the screen only finds out when it
        // resumes.
        shadowOf(notifications).setNotificationsEnabled(true);
        // The pause and resume stand in for coming back from the system settings; resuming checks
        // again and finishes with RESULT_OK.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // Destroying the activity must also take down the dialog it still showed.
        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    /** The splash recreated (rotation) while the permission screen is open: no second one; its result leads home. */
    @Test
    public void recreatedSplashWaitsForThePermissionScreenItOpened() {
        Context context = RuntimeEnvironment.getApplication();
        // Known state, so the splash screen starts the permission screen as soon as it is set up.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("inapp_is_ad_free", true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent permission = shadowOf(splash.get()).getNextStartedActivity();
        // The recreated instance must remember that the permission screen is already open.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // No second permission screen is started after recreation.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The result is delivered to the new instance, which goes home once.
        shadowOf(splash.get()).receiveResult(permission, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
