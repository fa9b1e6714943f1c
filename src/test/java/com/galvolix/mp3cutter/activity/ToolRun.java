package com.galvolix.mp3cutter.activity;

import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.fmpegmediaconverter.service.MultiConvertService;
import com.galvolix.mp3cutter.FfmpegInstall;
import com.galvolix.mp3cutter.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import purchase.InAppBillingManager;
import tasks.ConvertTask;

/**
 * Follows a tool's job past its own screen: opened as RingtoneSelect opens it, the save dialog,
 * the batch converter, and what ffprobe/ffmpeg find in the output.
 */
final class ToolRun {
    /** The converting screen of the last {@link #convert}. */
    static MultiConvertActivity screen;

    private ToolRun() {
    }

    /**
     * Each call installs ffmpeg, grants the permissions the permission screen asks for, and drops
     * the billing manager's static instance. A test then builds its own manager instead of reusing
     * one that an earlier test in the same JVM left behind.
     */
    static void setUp(Application app) throws Exception {
        FfmpegInstall.install(app);
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        Field billing = InAppBillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
    }

    /** Runs the main looper past the tools' click debounce (200 ms). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the tool with the path as the intent data and waits until its probe has answered. */
    static <T extends Activity> T open(Class<T> tool, File file) throws InterruptedException {
        // Uri.parse of a bare path gives a Uri with no scheme, so the tool gets the file path
        // itself as its data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool).setData(Uri.parse(file.getPath()));
        T activity = Robolectric.buildActivity(tool, intent).setup().get();
        // This also returns at once when no dialog was ever shown; it waits only while the latest
        // dialog is a ProgressDialog still on screen.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
        idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Names the file and fills the tags in the save dialog the tool opened, then saves. */
    static void save(Activity tool, String name, String title, String artist, String comment) {
        View dialog = tool.getFragmentManager().findFragmentByTag("ExportFileDialog").getView();
        ((EditText) dialog.findViewById(R.id.export_file_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.export_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.export_artist)).setText(artist);
        ((EditText) dialog.findViewById(R.id.export_comment)).setText(comment);
        dialog.findViewById(R.id.export_save).performClick();
        idle();
    }

    /** The one task the tool handed to MultiConvertActivity, before it runs. */
    static ConvertTask handedOver(Activity tool) {
        // The intent is only peeked, so it stays queued and convert() can still take it later.
        Intent intent = shadowOf(tool).peekNextStartedActivity();
        assertEquals(MultiConvertActivity.class.getName(), intent.getComponent().getClassName());
        // Only the first task is returned; the test does not check how many tasks the array holds.
        return (ConvertTask) intent.getParcelableArrayExtra("ARG_MULTI_PROCESS_LIST")[0];
    }

    /** Opens the converting screen the tool started, lets its service run the task to its end. */
    static ConvertTask convert(Activity tool) throws InterruptedException {
        // This takes the intent off the queue, so a second call sees the next started activity,
        // not this one.
        Intent intent = shadowOf(tool).getNextStartedActivity();
        screen = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        // Robolectric does not start services on its own, so the service is built from the intent
        // the tool started and given one start command (flags 0, startId 1).
        Robolectric.buildService(MultiConvertService.class, shadowOf(tool.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        ConvertTask task = (ConvertTask) MultiConvertService.getProcessList().get(0);
        // This polls until the service reports it has stopped, which means the task has run to its
        // end.
        waitFor(() -> !MultiConvertService.isRunning());
        idle();
        return task;
    }

    /** ffprobe's codec_name, sample_rate, bit_rate, duration, format_name and tags (lower-case keys). */
    static Map<String, String> probe(File file) throws Exception {
        // With nw=1 each value prints as one key=value line and each tag as TAG:key=value, so tag
        // keys come back as, for example, "tag:title".
        String out = run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,sample_rate,bit_rate:stream_tags:format=format_name,duration:format_tags",
                "-of", "default=nw=1", file.getPath());
        Map<String, String> values = new HashMap<>();
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            // Only the first '=' splits a line, so values may contain '='. Lines with no '=' are
            // skipped. A later line with the same key replaces the earlier one.
            if (eq > 0) values.put(line.substring(0, eq).toLowerCase(), line.substring(eq + 1));
        }
        return values;
    }

    /** The file's mean level in dB (ffmpeg's volumedetect). */
    static double meanVolume(File file) throws Exception {
        // "-f null -" decodes the whole file and discards the result. Volumedetect writes its
        // report to stderr, which run() merges into the output.
        String out = run("ffmpeg", "-hide_banner", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(out);
        // The whole ffmpeg output goes into the failure so the reason can be seen.
        if (!m.find()) throw new AssertionError(out);
        return Double.parseDouble(m.group(1));
    }

    private static String run(String... cmd) throws Exception {
        // Stderr is merged into stdout and read to its end before waitFor, so the process cannot
        // block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
