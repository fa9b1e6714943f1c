/*
 * Exercises PermissionsRequestActivity through the system prompt as Robolectric simulates it.
 * start launches the screen with the permissions to ask and two messages: the first is shown as a
 * rationale, the second before sending the user to the app's settings. answer grants the chosen
 * permissions and feeds the prompt's callback, after which the screen finishes with RESULT_OK or
 * RESULT_CANCELED, or shows a dialog. Refusals are recorded in the app's SharedPreferences under
 * "denied_" plus the permission, and on the next start that mark and the rationale flag decide
 * whether to prompt, explain, or go straight to the settings dialog.
 */
package com.galvolix.easypermissionsrequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequestActivityTest {

    private static final String AUDIO = "android.permission.READ_MEDIA_AUDIO";
    private static final String VIDEO = "android.permission.READ_MEDIA_VIDEO";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the screen writes its denial marks to, named after the package and
     * opened with mode 0, which is private.
     */
    private final SharedPreferences marks = app.getSharedPreferences(app.getPackageName(), 0);

    private PermissionsRequestActivity start(String... permissions) {
        // The first message is the rationale and the second is the text shown before opening the
        // settings; the tests tell them apart by these strings.
        Intent intent = new Intent(app, PermissionsRequestActivity.class)
                .putExtra("permissions", permissions)
                .putExtra("messages", new String[]{"Needed to list your audio", "Allow it in the settings"});
        return Robolectric.buildActivity(PermissionsRequestActivity.class, intent).setup().get();
    }

    /** The system prompt answers: each granted permission is let go, each refused one is marked. */
    private void answer(PermissionsRequestActivity screen, String... granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The screen asks with request code 1, and the callback must come back with the same code.
        assertEquals(1, asked.requestCode);
        shadowOf(app).grantPermissions(granted);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every entry, so which
        // permissions were refused shows only through the app's actual permission state set just
        // above.
        screen.onRequestPermissionsResult(1, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Dialogs and results the screen posts in reaction appear only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog has been dismissed, so a test can tell a message
        // that is showing from an old one.
        return dialog.isShowing() ? ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void asksTheSystemAndReturnsItsAnswer() {
        PermissionsRequestActivity screen = start(PermissionsRequestActivity.requiredPermissions);
        // requiredPermissions is exactly audio then video, in that order, and both are asked for
        // in one request.
        assertArrayEquals(new String[]{AUDIO, VIDEO}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertFalse(screen.isFinishing());
        answer(screen, AUDIO, VIDEO);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(PermissionsRequestActivity.hasRequiredPermissions(app));

        // granted already: nothing is asked
        PermissionsRequestActivity again = start(AUDIO, VIDEO);
        // With everything already granted, the screen finishes with RESULT_OK without any request.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void opensTheSettingsAfterAPermanentDenial() {
        PermissionsRequestActivity first = start(AUDIO);
        // Answering with nothing granted refuses AUDIO; with no rationale on offer, this first
        // refusal ends the screen as cancelled.
        answer(first);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());

        // denied before and the system offers no rationale: only the settings can grant it
        PermissionsRequestActivity second = start(AUDIO);
        // No prompt is made this time, and the second message is shown instead.
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertEquals("Allow it in the settings", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets this app's details page through a "package:" URI.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.intent.getData());

        shadowOf(app).grantPermissions(AUDIO);
        // The settings page's own result code does not decide the outcome: with AUDIO granted
        // meanwhile, the screen returns RESULT_OK and clears the denial mark.
        shadowOf(second).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertTrue(second.isFinishing());
        assertFalse(marks.contains("denied_" + AUDIO));
    }

    @Test
    public void denialsAreMarkedPerPermissionAndTheRationaleIsOfferedOnce() {
        PackageManager packageManager = app.getPackageManager();
        // Only VIDEO offers a rationale; AUDIO keeps the default of false.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(VIDEO, true);
        PermissionsRequestActivity screen = start(AUDIO, VIDEO);
        answer(screen, AUDIO);
        // The granted AUDIO leaves no mark, while the refused VIDEO is marked at once, even on its
        // first refusal.
        assertFalse(marks.contains("denied_" + AUDIO));
        assertTrue(marks.getBoolean("denied_" + VIDEO, false));
        // first refusal with a rationale on offer: explain, then "Allow" asks again
        assertFalse(screen.isFinishing());
        assertEquals("Needed to list your audio", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // second refusal: no more explaining
        answer(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The mark remains after the screen has finished with a refusal.
        assertTrue(marks.getBoolean("denied_" + VIDEO, false));
    }
}
