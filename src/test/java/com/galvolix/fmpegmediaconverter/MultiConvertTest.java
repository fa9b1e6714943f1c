/*
 * Robolectric tests that drive MultiConvertActivity and MultiConvertService through whole
 * conversion sessions with a real ffmpeg. Each test uses make to build a sine-tone input, queues
 * ConvertTasks, and sets up the converting screen. The screen asks the system to start the
 * service, and the test then runs that service through a ServiceController. The shared recorder
 * listener writes the service's callbacks into events, percents and switchedFrom. The test waits
 * with waitFor, which idles the main looper, and then checks the event order, task statuses,
 * output files, notifications and the report screen.
 */
package com.galvolix.fmpegmediaconverter;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.fmpegmediaconverter.activity.ConvertReportActivity;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.fmpegmediaconverter.service.MultiConvertService;
import com.galvolix.mp3cutter.FfmpegInstall;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.ffmpeg.FFmpegLocator;
import purchase.InAppBillingManager;
import resources.ResourceIds;
import tasks.ConvertTask;

@RunWith(RobolectricTestRunner.class)
public class MultiConvertTest {
    private Application app;
    /**
     * Music/Mp3Cutter under Robolectric's external storage; inputs are made here, and the batch
     * test expects scoped outputs under its Audio Converter subfolder.
     */
    private File dir;
    /** Events the service reports, as "event:fileName:status". */
    private final List<String> events = new ArrayList<>();
    /**
     * Progress values per task display name, in the order the service reported them; the batch
     * test requires each list to be non-decreasing and at most 100.
     */
    private final Map<String, List<Integer>> percents = new HashMap<>();
    /** The finished task each switch reports, by name. */
    private final List<String> switchedFrom = new ArrayList<>();

    /**
     * Runs before each test: installs the ffmpeg stub and resets its static state, grants the
     * required permissions (the permission test denies them again), and clears
     * InAppBillingManager's static instance field by reflection.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FfmpegInstall.install(app);
        shadowOf(app).grantPermissions(PermissionsRequestActivity.requiredPermissions);
        Field billing = InAppBillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
        dir = new File(Environment.getExternalStorageDirectory(), "Music/Mp3Cutter");
        dir.mkdirs();
    }

    /** The arguments AudioConverter builds (MediaConfig's codec options for the format). */
    private static CommandList converterCommand(File in, File out, String... codec) {
        CommandList.CommandBuilder b = new CommandList.CommandBuilder();
        b.addFlag("-y");
        b.addOption("-threads", "2");
        b.addOption("-i", in.getPath());
        b.addFlag("-vn");
        // Codec values come in option/value pairs, e.g. "-acodec","libmp3lame","-b:a","128k"
        // becomes two options; an odd count would read past the array.
        for (int i = 0; i < codec.length; i += 2) {
            b.addOption(codec[i], codec[i + 1]);
        }
        b.addOption("-metadata", "title=Tone");
        b.addOption("-strict", "experimental");
        b.addArg(out.getPath());
        return b.build();
    }

    /**
     * Listener shared by all tests; it records only switches, progress, finished, cancelled and
     * stop callbacks, so failures show up only through onProcessFinished's status.
     */
    private final MultiConvertService.ConvertListener recorder = new MultiConvertService.ConvertListener() {
        public void onQueueStarted(List processList) {
        }

        public void onProcessesAdded(List newProcesses) {
        }

        // finished is null on the first switch of a session, which the batch test checks as
        // "[null, tone.mp3]".
        public void onProcessSwitched(ConvertTask finished, ConvertTask processing) {
            events.add("start:" + processing.displayName);
            switchedFrom.add(finished == null ? null : finished.displayName);
        }

        public void onProcessProgress(ConvertTask processing, int progress) {
            percents.computeIfAbsent(processing.displayName, k -> new ArrayList<>()).add(progress);
        }

        public void onProcessFinished(ConvertTask task) {
            events.add("end:" + task.displayName + ":" + task.status);
        }

        public void onProcessFailed(ConvertTask processing) {
        }

        public void onProcessCompleted(ConvertTask processing) {
        }

        public void onProcessCancelled(ConvertTask task) {
            events.add("end:" + task.displayName + ":" + task.status);
        }

        public void onServiceStopped(Exception exception, List processList) {
            events.add("stopped");
        }
    };

    /** Opens the converting screen as the tools do and lets the system start its service. */
    private ActivityController<MultiConvertActivity> startBatch(MultiConvertActivity.ProcessBuilder builder,
                                                                ServiceController<?>[] service) {
        // The intent carries the builder's tasks, a return activity, the launcher icon and three
        // placeholder ad unit strings.
        Intent intent = MultiConvertActivity.createIntentWithBuilder(app, MainActivity.class,
                R.mipmap.ic_launcher, "convert-banner", "result-banner", "interstitial", builder);
        // The listener is registered before the screen or service runs, so the first switch is not
        // missed.
        MultiConvertService.addListener(recorder);
        ActivityController<MultiConvertActivity> screen = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup();
        // The screen only requests the start; here the intent it passed is run through onCreate
        // and onStartCommand with startId 1, and the controller goes into service[0] so tests can
        // later deliver more intents.
        service[0] = Robolectric.buildService(MultiConvertService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        return screen;
    }

    /**
     * Runs the app's ffmpeg locator on a file to read its audio codec and duration.
     */
    private static ClipInfo probe(Context context, File file) {
        return FFmpegLocator.getInstance(context).fillClipInfo(new ClipInfo(file.getPath()));
    }

    /** Two conversions: progress for each, real mp3 and ogg outputs, then the report lists both. */
    @Test
    public void batchOfTwoConvertsAndReportListsBoth() throws Exception {
        // long enough for ffmpeg to print progress lines (every 0.5 s) while it converts
        File in = make(new File(dir, "tone.wav"), "-f", "lavfi", "-i", "sine=frequency=440:duration=120", "-ac", "1", "-ar", "22050");
        File mp3 = new File(dir, "tone.mp3");
        File ogg = new File(dir, "tone.ogg");
        // Both tasks read the same 120 s input, declare 120000 ms as their duration for progress,
        // and share one relative output folder.
        MultiConvertActivity.ProcessBuilder builder = MultiConvertActivity.ProcessBuilder.create()
                .add(converterCommand(in, mp3, "-acodec", "libmp3lame", "-ar", "44100", "-ac", "2", "-b:a", "128k"),
                        mp3.getPath(), 120000, "Mp3Cutter/Audio Converter")
                .add(converterCommand(in, ogg, "-acodec", "libvorbis", "-ar", "44100", "-ac", "2", "-b:a", "160k"),
                        ogg.getPath(), 120000, "Mp3Cutter/Audio Converter");
        ServiceController<?>[] service = new ServiceController[1];
        MultiConvertActivity screen = startBatch(builder, service).get();

        // The report screen is started once the session ends successfully; waiting for it also
        // lets every queued callback run.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Tasks run one at a time in queue order, and the stop comes after the last one ends.
        assertEquals("[start:tone.mp3, end:tone.mp3:SUCCESS, start:tone.ogg, end:tone.ogg:SUCCESS, stopped]",
                events.toString());
        assertEquals("[null, tone.mp3]", switchedFrom.toString());
        // each task reported its progress as it went (at most once a second)
        for (String name : new String[]{"tone.mp3", "tone.ogg"}) {
            List<Integer> seen = percents.get(name);
            assertNotNull(name, seen);
            // Compares neighbouring values, so a list with a single progress report passes
            // trivially.
            for (int i = 1; i < seen.size(); i++) {
                assertTrue(seen.toString(), seen.get(i - 1) <= seen.get(i) && seen.get(i) <= 100);
            }
        }
        // the finished notification opens the report too
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the one the service leaves when the session finishes.
        Notification done = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.convert_finished_message), done.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent inside the notification's PendingIntent, checked further down to open
        // the same report screen.
        Intent fromNotification = shadowOf(done.contentIntent).getSavedIntents()[0];

        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConvertReportActivity.class.getName(), report.getComponent().getClassName());
        // the outputs went where the media store placed them, and are audio of the asked formats
        Parcelable[] tasks = report.getParcelableArrayExtra("ff_processes");
        File[] outputs = {new File(((ConvertTask) tasks[0]).outputPath), new File(((ConvertTask) tasks[1]).outputPath)};
        assertTrue(outputs[0].getPath().endsWith("Music/Mp3Cutter/Audio Converter/" + outputs[0].getName()));
        assertEquals("mp3", probe(app, outputs[0]).audioCodec);
        assertEquals("vorbis", probe(app, outputs[1]).audioCodec);
        // The ogg output must last the full 120 s within 100 ms, e.g. 119950 passes and 119850
        // fails.
        assertTrue(Math.abs(probe(app, outputs[1]).durationMs - 120000) < 100);
        // progressMs reaches exactly the declared duration once the task has succeeded.
        assertEquals(120000, ((ConvertTask) tasks[1]).progressMs);
        assertEquals(ConvertReportActivity.class.getName(), fromNotification.getComponent().getClassName());
        // Sets up the report screen from the captured intent and checks one row per task: the file
        // name and its size formatted by Android's Formatter.
        ConvertReportActivity reportScreen = Robolectric.buildActivity(ConvertReportActivity.class, report).setup().get();
        RecyclerView list = reportScreen.findViewById(ResourceIds.reportList);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(outputs[i].getName(), ((TextView) row.itemView.findViewById(ResourceIds.nameText)).getText().toString());
            assertEquals(Formatter.formatFileSize(app, outputs[i].length()),
                    ((TextView) row.itemView.findViewById(ResourceIds.infoText)).getText().toString());
        }
    }

    /** Cancel on the screen: the running task ends CANCEL, ffmpeg stops and its output is removed. */
    @Test
    public void cancelledTaskEndsCancelAndLeavesNoOutput() throws Exception {
        // A 30 s mono 8 kHz tone; with -re below, ffmpeg needs real time to work through it.
        File in = make(new File(dir, "long.wav"), "-f", "lavfi", "-i", "sine=duration=30", "-ac", "1", "-ar", "8000");
        File out = new File(dir, "long.mp3");
        // -re: ffmpeg reads the input in real time, so the task runs for 30 s unless cancelled
        CommandList slow = new CommandList.CommandBuilder().addFlag("-re").addOption("-i", in.getPath())
                .addOption("-acodec", "libmp3lame").addArg(out.getPath()).build();
        ServiceController<?>[] service = new ServiceController[1];
        MultiConvertActivity screen = startBatch(MultiConvertActivity.ProcessBuilder.create()
                .add(slow, out.getPath(), 30000, "Mp3Cutter"), service).get();
        // Index 0 of the service's queue is the only task and the one running.
        ConvertTask running = (ConvertTask) MultiConvertService.getProcessList().get(0);
        // ffmpeg runs and writes where the media store placed the output
        waitFor(() -> percents.containsKey("long.mp3") && new File(running.outputPath).exists());
        File written = new File(running.outputPath);

        // Clicking the action button makes the screen send the service a cancel intent; the test
        // delivers it itself with startId 2.
        screen.findViewById(ResourceIds.actionButton).performClick();
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(running.processId, cancel.getStringExtra(MultiConvertService.CANCEL_ARG_ID));
        service[0].withIntent(cancel).startCommand(0, 2);

        // Checked straight after startCommand with no looper idling, so the cancel event and the
        // file removal must happen inside that call.
        assertEquals("[start:long.mp3, end:long.mp3:CANCEL]", events.toString());
        assertFalse(written.exists());
        // The stop callback arrives later, through the main looper.
        waitFor(() -> events.contains("stopped"));
        assertFalse(MultiConvertService.isRunning());
        ListView list = screen.findViewById(ResourceIds.listView);
        // The screen's list adapter holds the same task objects, so it shows the CANCEL status.
        assertEquals(ConvertTask.TaskStatus.CANCEL, ((ConvertTask) list.getAdapter().getItem(0)).status);
        // nothing was converted, so no report opens
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** ffmpeg's "No space left on device" ends a task NO_LEFT_SPACE_ERROR, other errors FAIL; no output stays. */
    @Test
    public void fullDiskAndBadInputEndWithTheirOwnStatus() throws Exception {
        File in = make(new File(dir, "tone.wav"), "-f", "lavfi", "-i", "sine=duration=20", "-ac", "1", "-ar", "22050");
        File full = new File(dir, "full.mp3");
        // full.mp3 is a symbolic link to /dev/full, where Linux fails every write with "No space
        // left on device", which is the message this task must map to NO_LEFT_SPACE_ERROR.
        Files.createSymbolicLink(full.toPath(), Paths.get("/dev/full"));
        File bad = new File(dir, "bad.mp3");
        String[] mp3 = {"-acodec", "libmp3lame", "-ar", "44100", "-ac", "2", "-b:a", "128k"};
        // plain tasks keep their paths (scoped tasks are placed by the media store)
        Intent intent = MultiConvertActivity.createIntent(app, MainActivity.class, R.mipmap.ic_launcher, null, null, null,
                ConvertTask.create(converterCommand(in, full, mp3), full.getPath(), 20000),
                ConvertTask.create(converterCommand(new File(dir, "missing.wav"), bad, mp3), bad.getPath(), 20000));
        // Same start sequence as startBatch, but with createIntent and plain ConvertTasks, and
        // without keeping the service controller.
        MultiConvertService.addListener(recorder);
        MultiConvertActivity screen = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        Robolectric.buildService(MultiConvertService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> events.contains("stopped"));

        assertEquals("[start:full.mp3, end:full.mp3:NO_LEFT_SPACE_ERROR, start:bad.mp3, end:bad.mp3:FAIL, stopped]",
                events.toString());
        // NOFOLLOW_LINKS checks the link itself; following it would find /dev/full, which always
        // exists.
        assertFalse(Files.exists(full.toPath(), LinkOption.NOFOLLOW_LINKS));
        assertFalse(bad.exists());
        ListView list = screen.findViewById(ResourceIds.listView);
        // Row 0 is the full-disk task; its status text must show the no-space message and be
        // visible.
        TextView status = list.getChildAt(0).findViewById(ResourceIds.statusText);
        assertEquals(app.getString(R.string.convert_no_space_left), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        // No task succeeded, so no report screen opens.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** Without storage permission the session ends and reports its task failed. */
    @Test
    public void withoutStoragePermissionTheTaskFails() throws Exception {
        // Takes back the permissions setUp granted, before the service starts.
        shadowOf(app).denyPermissions(PermissionsRequestActivity.requiredPermissions);
        File out = new File(dir, "tone.mp3");
        ServiceController<?>[] service = new ServiceController[1];
        startBatch(MultiConvertActivity.ProcessBuilder.create().add(converterCommand(new File(dir, "tone.wav"), out,
                "-acodec", "libmp3lame"), out.getPath(), 1000, "Mp3Cutter"), service);
        waitFor(() -> events.contains("stopped"));

        // No start event is recorded, so the task fails before any switch to it.
        assertEquals("[end:tone.mp3:FAIL, stopped]", events.toString());
        assertEquals(ConvertTask.TaskStatus.FAIL, ((ConvertTask) MultiConvertService.getProcessList().get(0)).status);
    }

    /** Cancel-all after one task has ended and before the next starts: the session ends. */
    @Test
    public void cancelAllBetweenTasksEndsTheSession() throws Exception {
        // A one-second tone keeps the first conversion short.
        File in = make(new File(dir, "short.wav"), "-f", "lavfi", "-i", "sine=duration=1");
        File first = new File(dir, "first.mp3");
        File second = new File(dir, "second.mp3");
        ServiceController<?>[] service = new ServiceController[1];
        startBatch(MultiConvertActivity.ProcessBuilder.create()
                .add(converterCommand(in, first, "-acodec", "libmp3lame"), first.getPath(), 1000, "Mp3Cutter")
                .add(converterCommand(in, second, "-acodec", "libmp3lame"), second.getPath(), 1000, "Mp3Cutter"), service);
        // the main looper stands still, so the next task waits for the first one's completion message
        ConvertTask running = (ConvertTask) MultiConvertService.getProcessList().get(0);
        // Polls the task status directly without idling the main looper, for up to 1500 × 20 ms =
        // 30 s, so the switch to the second task stays queued.
        for (int i = 0; running.status != ConvertTask.TaskStatus.SUCCESS; i++) {
            assertTrue("timed out", i < 1500);
            Thread.sleep(20);
        }
        // the first start may or may not have been handed on while the batch was starting
        events.clear();

        // The cancel-all action arrives while the second task is still waiting, with startId 2.
        service[0].withIntent(new Intent(app, MultiConvertService.class).setAction("MultiConvertService.ACTION_CANCEL_ALL"))
                .startCommand(0, 2);
        waitFor(() -> events.contains("stopped"));
        // Only the second task is reported, as CANCEL; the first task's success was cleared from
        // events above.
        assertEquals("[end:second.mp3:CANCEL, stopped]", events.toString());
        assertFalse(MultiConvertService.isRunning());
    }
}
