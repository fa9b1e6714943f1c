package com.galvolix.mp3cutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app without a device: launches the manifest's launcher activity under Robolectric,
 * plays the system's part (each screen started for a result returns its result to its caller;
 * a permission prompt is allowed; the installer unpacks the app's ffmpeg),
 * follows the app to its home screen, prints that screen's views and saves
 * target/launch/screen.png. Not part of `mvn test` (no Test suffix):   mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the installer's part: the app's ffmpeg (Debian's, see stubs/libffmpeg.so)
        FfmpegInstall.install(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        // At most 10 hand-offs, so a screen that keeps starting others cannot loop forever.
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // Nothing new was started, so the current activity is the screen the app settled on.
            if (started == null) break;
            Intent next = started.intent;
            // the system's permission prompt, answered below by the screen that asked
            if (next.getComponent() == null) continue;
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            Activity screen = start(next);
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null) {
                // the system prompt: the user allows
                shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
                // permission is answered as granted.
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
            // A screen started for a result that has already finished hands its result back, and
            // the caller stays current. Otherwise the new screen takes over.
            if (started.requestCode >= 0 && screen.isFinishing()) {
                shadow.receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                continue;
            }
            activity = screen;
        }
        // The decor view spans the whole window, so the dump and the screenshot include the bars
        // around the content.
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        print(root, "");
        File png = new File("target/launch/screen.png");
        screenshot(root, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        // Needs an explicit component. Intents without one are skipped in the loop before they get
        // here.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the screen to resumed, as the system would after starting it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** One line per view: class, id name, bounds, text. */
    static void print(View v, String indent) {
        String id = v.getId() != View.NO_ID ? "#" + idName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String hidden = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.printf("%s%s%s [%d,%d %dx%d]%s%s%n", indent, v.getClass().getSimpleName(), id,
                v.getLeft(), v.getTop(), v.getWidth(), v.getHeight(), text, hidden);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    static String idName(View v) {
        try {
            // Ids with no resource entry make this throw Resources.NotFoundException, a
            // RuntimeException; the id is then printed in hex.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    static void screenshot(View root, File file) throws Exception {
        // createBitmap throws for a zero width or height, so the root must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
