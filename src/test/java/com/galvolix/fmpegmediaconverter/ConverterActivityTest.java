/*
 * Runs real ffmpeg conversions through ConverterActivity and ConvertService. start builds the
 * activity from an intent carrying a Command, then creates the service from the intent the
 * activity started, since Robolectric does not run services by itself. ffmpeg then works in a
 * child process while the test thread polls with waitFor. Progress and outcome reach the test
 * through a static listener registry: recorder, registered in setUp and removed in tearDown,
 * collects the percents and states the tests check, together with notification id 1, the screen's
 * views and the output file. FileProvider's static cache is cleared before and after each test
 * because each test has its own application.
 */
package com.galvolix.fmpegmediaconverter;

import static com.galvolix.mp3cutter.FfmpegInstall.make;
import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.galvolix.fmpegmediaconverter.activity.ConverterActivity;
import com.galvolix.fmpegmediaconverter.ffmpeg.Command;
import com.galvolix.fmpegmediaconverter.service.ConvertService;
import com.galvolix.mp3cutter.FfmpegInstall;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.activity.MainActivity;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.FFmpegLocator;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {
    private Application app;
    private File dir;
    private ActivityController<ConverterActivity> screen;
    private ServiceController<ConvertService> service;
    /**
     * Filled from the service's callbacks and read by the test thread inside waitFor; both lists
     * only grow during a test.
     */
    private final List<Integer> percents = new ArrayList<>();
    private final List<ConvertService.Result> states = new ArrayList<>();

    private final ConvertService.ProgressListener recorder = new ConvertService.ProgressListener() {
        public void onLog(String data) {
        }

        public void onProgress(String time, int percent, long totalDurationMs) {
            percents.add(percent);
        }

        // A finished output is recorded as SUCCESS here as well as through onStateChanged, and the
        // tests look for SUCCESS arriving either way.
        public void onOutputReady(String outputPath) {
            states.add(ConvertService.Result.SUCCESS);
        }

        public void onStateChanged(ConvertService.Result state) {
            states.add(state);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ffmpeg has to be installed into this test's app before any run; missingFfmpegFails
        // deletes it again from the native library dir.
        FfmpegInstall.install(app);
        dir = new File(app.getExternalFilesDir(null), "Converted");
        // The listener registry is static and outlives the test, hence the matching unregister in
        // tearDown.
        ConvertService.registerListener(recorder);
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        ConvertService.unregisterListener(recorder);
        // Tests that destroy the screen themselves leave it already destroyed, so it is destroyed
        // here only while it is still alive.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.destroy();
        }
        forgetFileProviderRoots();
    }

    /**
     * The file provider keeps the folders of the first app that used it, and each test has an app
     * of its own: it starts and leaves with none.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reaches the private static sCache map by reflection; clearing it drops cached roots tied
        // to an earlier app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Opens the screen with the command as a caller would, and lets the system start the service. */
    private ConverterActivity start(Command command, File out, long durationMs) {
        Intent intent = ConverterActivity.createIntent(app, MainActivity.class, command, out.getPath(), durationMs,
                "Tone to ogg", R.mipmap.ic_launcher, null);
        screen = Robolectric.buildActivity(ConverterActivity.class, intent).setup();
        // The activity's setup starts the service, and that intent is replayed into a service
        // built here with start id 1; a cancel later arrives as start id 2.
        service = Robolectric.buildService(ConvertService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        return screen.get();
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Progress and result both appear as notification id 1, and each posting replaces the one
        // before.
        return shadowOf(nm).getNotification(1);
    }

    /** mp3 to ogg: the progress shows on the screen and in the notification, the output is ogg audio. */
    @Test
    public void convertsMp3ToOggWithProgress() throws Exception {
        // A 60-second mp3 is long enough to produce several progress reports before the result.
        File in = make(new File(dir, "tone.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=60", "-acodec", "libmp3lame");
        File out = new File(dir, "ogg/tone.ogg");
        Command command = new Command.Builder().addOption("-i", in.getPath()).addOption("-acodec", "libvorbis")
                .addArgument(out.getPath()).build();
        ConverterActivity activity = start(command, out, 60000);

        // Waits for the first report, so the notification still shows progress rather than the
        // result.
        waitFor(() -> !percents.isEmpty());
        // the progress notification shows its bar at the converted share
        Notification progress = notification();
        View progressView = progress.contentView.apply(app, null);
        assertEquals(View.VISIBLE, progressView.findViewById(R.id.progress_content).getVisibility());
        // More reports may have arrived since the first, so the bar only has to be at or above the
        // first percent seen.
        assertTrue(((ProgressBar) progressView.findViewById(R.id.progress_bar)).getProgress() >= percents.get(0));
        // Android 12 refuses PendingIntents that don't say they are immutable
        assertTrue((shadowOf(progress.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        waitFor(() -> states.contains(ConvertService.Result.SUCCESS));
        waitFor(() -> activity.findViewById(R.id.success_options).getVisibility() == View.VISIBLE);
        // Percentages never fall from one report to the next, reach at least 95, and the screen's
        // bar ends at the last one.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i - 1) <= percents.get(i));
        }
        assertTrue(percents.toString(), percents.get(percents.size() - 1) >= 95);
        assertEquals(percents.get(percents.size() - 1).intValue(),
                ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        // The output is probed as a file: it must hold vorbis audio within 100 ms of the 60 s
        // input.
        ClipInfo info = FFmpegLocator.getInstance(app).fillClipInfo(new ClipInfo(out.getPath()));
        assertEquals("vorbis", info.audioCodec);
        assertTrue(Math.abs(info.durationMs - 60000) < 100);
        // the result notification plays the output
        Notification done = notification();
        assertEquals(app.getString(R.string.fmc_notif_ticker_completed), done.tickerText.toString());
        // The finished notification's PendingIntent holds a VIEW intent whose URI path ends with
        // the output's folder and name, and it is immutable too.
        Intent play = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString(), play.getData().getPath().endsWith("/ogg/tone.ogg"));
        assertTrue((shadowOf(done.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    /** A listener registered while ffmpeg reports progress gets the progress that follows. */
    @Test
    public void listenerRegisteredDuringProgressGetsTheRest() throws Exception {
        File in = make(new File(dir, "tone.mp3"), "-f", "lavfi", "-i", "sine=duration=20", "-acodec", "libmp3lame");
        File out = new File(dir, "tone.ogg");
        CountDownLatch reporting = new CountDownLatch(1);
        CountDownLatch registered = new CountDownLatch(1);
        List<Integer> late = new ArrayList<>();
        // holds the first progress report until the main thread has registered another listener
        ConvertService.ProgressListener holding = new ConvertService.ProgressListener() {
            public void onLog(String data) {
            }

            // Runs on the thread delivering progress, not on the test thread, so waiting here
            // leaves the test thread free to register the latecomer.
            public void onProgress(String time, int percent, long totalDurationMs) {
                reporting.countDown();
                try {
                    // Blocks that delivery until the latecomer is registered, so the registration
                    // lands in the middle of dispatching a report.
                    registered.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            public void onOutputReady(String outputPath) {
            }

            public void onStateChanged(ConvertService.Result state) {
            }
        };
        ConvertService.ProgressListener latecomer = new ConvertService.ProgressListener() {
            public void onLog(String data) {
            }

            public void onProgress(String time, int percent, long totalDurationMs) {
                late.add(percent);
            }

            public void onOutputReady(String outputPath) {
            }

            public void onStateChanged(ConvertService.Result state) {
            }
        };
        ConvertService.registerListener(holding);
        try {
            start(new Command.Builder().addOption("-i", in.getPath()).addOption("-acodec", "libvorbis")
                    .addArgument(out.getPath()).build(), out, 20000);
            // Waits until a report is being delivered; the latecomer then has to receive the later
            // reports through to the end.
            reporting.await();
            ConvertService.registerListener(latecomer);
            registered.countDown();
            waitFor(() -> states.contains(ConvertService.Result.SUCCESS) && !late.isEmpty());
            // The latecomer's last percent must reach 95 or more, so its reports were not cut off
            // after it joined.
            assertTrue(late.toString(), late.get(late.size() - 1) >= 95);
        } finally {
            // Both listeners are removed even on failure, since the registry is static.
            ConvertService.unregisterListener(holding);
            ConvertService.unregisterListener(latecomer);
        }
    }

    /** Without its ffmpeg the run fails at once: the screen is told and the service stops. */
    @Test(timeout = 30000)
    public void missingFfmpegFails() throws Exception {
        File lib = new File(app.getApplicationInfo().nativeLibraryDir, "libffmpeg.so");
        // Removing the installed library leaves the service without ffmpeg; the input file is
        // never created.
        assertTrue(lib.delete());
        File out = new File(dir, "tone.ogg");
        start(new Command.Builder().addOption("-i", new File(dir, "tone.mp3").getPath()).addArgument(out.getPath()).build(),
                out, 1000);
        waitFor(() -> states.contains(ConvertService.Result.FAIL));
        // After reporting FAIL, the service must stop itself.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // the failed run is over, so the next START must not be dropped
        assertFalse(ConvertService.isRunning());
    }

    /** A builder goes on after build() without changing the built command; " i" becomes "-i". */
    @Test
    public void builtCommandKeepsItsArguments() {
        Command.Builder builder = new Command.Builder().addOption(" i", "in.mp3").addArgument("a.ogg");
        Command first = builder.build();
        // Adding to the builder after build must not show up in the command already built.
        builder.addOption("-t", "5");
        assertEquals(List.of("-i", "in.mp3", "a.ogg"), first.getArguments());
    }

    /** Cancel on the screen: ffmpeg is stopped, its output removed and the screen closes. */
    @Test
    public void cancelEndsTheProcessAndRemovesTheOutput() throws Exception {
        File in = make(new File(dir, "long.mp3"), "-f", "lavfi", "-i", "sine=duration=30", "-acodec", "libmp3lame");
        File out = new File(dir, "long.ogg");
        // -re: ffmpeg reads the input in real time, so it runs for 30 s unless cancelled
        Command slow = new Command.Builder().addOption("-re").addOption("-i", in.getPath())
                .addOption("-acodec", "libvorbis").addArgument(out.getPath()).build();
        ConverterActivity activity = start(slow, out, 30000);
        // Waits until ffmpeg has both reported progress and created the output, so there is a file
        // for the cancel to remove.
        waitFor(() -> !percents.isEmpty() && out.exists());
        assertTrue(ffmpegRunning());

        activity.findViewById(R.id.btn_cancel).performClick();
        // Cancel reaches the service as a new start intent, delivered here as start id 2.
        Intent stop = shadowOf(app).getNextStartedService();
        assertNotNull(stop);
        service.withIntent(stop).startCommand(0, 2);

        // Only CANCEL is recorded; the stopped process yields neither SUCCESS nor FAIL.
        assertEquals(List.of(ConvertService.Result.CANCEL), states);
        assertFalse(out.exists());
        // The ffmpeg child process must end, then the screen finishes, and the notification's
        // ticker reads as cancelled.
        waitFor(() -> !ffmpegRunning());
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.fmc_notif_title_canceled), notification().tickerText.toString());
    }

    /** A full disk: the screen says so in a dialog, which goes with the screen (e.g. on rotation). */
    @Test
    public void fullDiskDialogClosesWithTheScreen() throws Exception {
        File in = make(new File(dir, "short.mp3"), "-f", "lavfi", "-i", "sine=duration=5", "-acodec", "libmp3lame");
        File out = new File(dir, "full.wav");
        // The output is a symbolic link to /dev/full, where every write fails with no space left;
        // -y lets ffmpeg overwrite the existing link without asking.
        Files.createSymbolicLink(out.toPath(), Paths.get("/dev/full"));
        Command command = new Command.Builder().addOption("-y").addOption("-i", in.getPath())
                .addArgument(out.getPath()).build();
        start(command, out, 5000);
        waitFor(() -> states.contains(ConvertService.Result.NO_LEFT_SPACE_ERROR));
        // The dialog appears some time after the state change, so it is waited for separately.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Pausing, stopping and destroying the screen, as a rotation would, must dismiss the
        // dialog along with it.
        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    private static boolean ffmpegRunning() {
        // Checks live descendant processes of the test JVM whose command line contains "ffmpeg",
        // since ffmpeg runs as a child process of the test.
        return ProcessHandle.current().descendants()
                .anyMatch(p -> p.isAlive() && p.info().command().orElse("").contains("ffmpeg"));
    }
}
