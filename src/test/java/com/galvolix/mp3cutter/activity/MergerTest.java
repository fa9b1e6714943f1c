package com.galvolix.mp3cutter.activity;

import static com.galvolix.mp3cutter.FfmpegInstall.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.galvolix.mp3cutter.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import adapters.AudioListAdapter;
import audio.AudioLoader;
import purchase.PurchaseManager;
import tasks.ConvertTask;

/** The merger as the home screen opens it: files added from the list, reordered, removed, joined or mixed. */
@RunWith(RobolectricTestRunner.class)
public class MergerTest {
    /**
     * Lengths 3, 4 and 5 s; the expected graphs and durations rest on them.
     */
    private File one;
    private File three;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToolRun.setUp(app);
        // Storage is mounted before any audio is added.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        one = FromHome.addAudio("one.mp3", "One", 3);
        FromHome.addAudio("two.mp3", "Two", 4);
        three = FromHome.addAudio("three.mp3", "Three", 5);
    }

    private static AudioListAdapter files(Merger merger) {
        ListView list = merger.findViewById(R.id.d_list);
        // The list has a header or footer, so its adapter is a wrapper around the file adapter.
        return (AudioListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(Merger merger) {
        List<String> titles = new ArrayList<>();
        for (AudioLoader audio : files(merger).getItems()) titles.add(audio.getTitle());
        return titles;
    }

    /** Home → Merge → a tap opens the merger with that file. */
    private static Merger openFromHome(String title) throws Exception {
        RingtoneSelect list = FromHome.openList(R.id.tool_merge);
        FromHome.row(list, title).performClick();
        return started(shadowOf(list).getNextStartedActivity());
    }

    private static Merger started(Intent intent) throws Exception {
        Merger merger = Robolectric.buildActivity(Merger.class, intent).setup().get();
        // A merger opened with a file starts with exactly that one.
        waitFor(() -> files(merger).getCount() == 1);
        return merger;
    }

    /** The footer opens the list in pick mode; the tapped file is added below the others. */
    private static void add(Merger merger, String title) throws Exception {
        // Counted before the pick, so the wait below knows the file was added.
        int count = files(merger).getCount();
        merger.findViewById(R.id.add_item).performClick();
        ToolRun.idle();
        ShadowActivity.IntentForResult pick = shadowOf(merger).getNextStartedActivityForResult();
        // Request code the merger uses for picking a file.
        assertEquals(300, pick.requestCode);
        RingtoneSelect list = FromHome.startList(pick.intent);
        FromHome.row(list, title).performClick();
        assertTrue(list.isFinishing());
        // The list's result, carrying the picked file, is relayed back to the merger.
        shadowOf(merger).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> files(merger).getCount() == count + 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Merge: in the format dialog, join (with the crossfade of the given seconds, 0 for none) or
     * mix, then save; returns the task handed to the converter.
     */
    private static ConvertTask merge(Merger merger, boolean mix, int crossfadeSeconds, String name) {
        merger.findViewById(R.id.btn_merge).performClick();
        ToolRun.idle();
        Dialog format = ShadowDialog.getLatestDialog();
        if (mix) {
            format.findViewById(R.id.mix).performClick();
        } else if (crossfadeSeconds > 0) {
            format.findViewById(R.id.toggle_crossfade).performClick();
            format.findViewById(R.id.crossfade_configure).performClick();
            ToolRun.idle();
            AlertDialog crossfade = (AlertDialog) ShadowDialog.getLatestDialog();
            ((Spinner) crossfade.findViewById(R.id.crossfade_duration)).setSelection(crossfadeSeconds - 1);
            ((Spinner) crossfade.findViewById(R.id.crossfade_curve2)).setSelection(1);
            crossfade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ToolRun.idle();
        }
        format.findViewById(R.id.continue_action).performClick();
        ToolRun.idle();
        ToolRun.save(merger, name, "", "", "");
        return ToolRun.handedOver(merger);
    }

    /** The filter graph, each file's end in whole seconds (the probe finds a few ms of mp3 padding). */
    private static String graph(ConvertTask task) {
        List<String> args = (List<String>) task.commands.getArgs();
        // Cuts the fraction of each end: "end=3.026" becomes "end=3".
        return args.get(args.indexOf("-filter_complex") + 1).replaceAll("end=(\\d+)\\.\\d+", "end=$1");
    }

    /** Runs the handed-over task; the output's length in seconds, checking its folder. */
    private static double run(Merger merger, String folder) throws Exception {
        ConvertTask task = ToolRun.convert(merger);
        assertEquals(ConvertTask.TaskStatus.SUCCESS, task.status);
        // Outputs land in Mp3Cutter/<folder>.
        assertTrue(task.outputPath, new File(task.outputPath).getParent().endsWith("Mp3Cutter/" + folder));
        return Double.parseDouble(ToolRun.probe(new File(task.outputPath)).get("duration"));
    }

    /** Add three files, drag the last to the top, swipe one away, join with a 2 s crossfade. */
    @Test
    public void joinsTheReorderedFilesWithACrossfade() throws Exception {
        Merger merger = openFromHome("One");
        add(merger, "Two");
        add(merger, "Three");
        assertEquals(List.of("One", "Two", "Three"), titles(merger));

        // a long press on the third row, then dragged to the top
        ListView list = merger.findViewById(R.id.d_list);
        View third = list.getChildAt(2);
        // The middle of the third row.
        float y = third.getTop() + third.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        // A second with the finger down, longer than the long-press timeout, so the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves up in 10 px steps, running posted work after each so the list follows.
        for (; y > 0; y -= 10) {
            touch(list, MotionEvent.ACTION_MOVE, 100, y);
            ToolRun.idle();
        }
        // Released near the top, where the row lands first.
        touch(list, MotionEvent.ACTION_UP, 100, 5);
        ToolRun.idle();
        assertEquals(List.of("Three", "One", "Two"), titles(merger));

        // the third row swiped off to the right
        y = list.getChildAt(2).getTop() + 32;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // A horizontal drag from 20 to 310 px; the two idle seconds after release let the removal
        // finish.
        for (int x = 20; x <= 310; x += 30) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, 310, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("Three", "One"), titles(merger));

        ConvertTask task = merge(merger, false, 2, "joined");
        List<String> args = (List<String>) task.commands.getArgs();
        // After the reorder, "Three" is the first input.
        assertEquals(three.getPath(), args.get(args.indexOf("-i") + 1));
        // Two files with a crossfade get no atrim step.
        assertEquals("[0:a][1:a]acrossfade=d=2:o=1:c1=tri:c2=qsin[out]", graph(task));
        // 5 s + 3 s, less the 2 s in which they overlap
        assertEquals(6.0, run(merger, "Audio Merger"), 0.1);
    }

    /** Merge needs two files; mixed, the output is as long as the longest. */
    @Test
    public void mixLastsAsLongAsTheLongestFile() throws Exception {
        // With one file, merge only shows a toast.
        Merger merger = openFromHome("Three");
        merger.findViewById(R.id.btn_merge).performClick();
        ToolRun.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choose_files_to_merge),
                ShadowToast.getTextOfLatestToast());
        add(merger, "One");
        ConvertTask task = merge(merger, true, 0, "mixed");
        // Mixed, each file is trimmed to its own end; amix lasts as long as the longest, 5 s.
        assertEquals("[0:a]atrim=start=0:end=5[a0];[1:a]atrim=start=0:end=3[a1];[a0][a1]amix=inputs=2:duration=longest[out]",
                graph(task));
        assertEquals(5.0, run(merger, "Audio Mix"), 0.1);
    }

    /** Three files joined: back to back, or each crossfaded into the running result. */
    @Test
    public void joinGraphsChainEveryFile() throws Exception {
        // Runs join without a crossfade (0) and with 1 s (1), each in a fresh merger. The
        // different names keep the outputs apart.
        for (int crossfade = 0; crossfade <= 1; crossfade++) {
            Merger merger = started(new Intent(RuntimeEnvironment.getApplication(), Merger.class)
                    .setData(Uri.parse(one.getPath())));
            add(merger, "Two");
            add(merger, "Three");
            ConvertTask task = merge(merger, false, crossfade, "joined" + crossfade);
            if (crossfade == 0) {
                assertEquals("[0:a]atrim=start=0:end=3[a0];[1:a]atrim=start=0:end=4[a1];"
                        + "[2:a]atrim=start=0:end=5[a2];[a0][a1][a2]concat=n=3:v=0:a=1[out]", graph(task));
            } else {
                // The first crossfade's result [a0] is crossfaded into the third file.
                assertEquals("[0:a][1:a]acrossfade=d=1:o=1:c1=tri:c2=qsin[a0];"
                        + "[a0][2:a]acrossfade=d=1:o=1:c1=tri:c2=qsin[out]", graph(task));
                // 3 + 4 + 5 s, less two crossfades of 1 s
                assertEquals(10.0, run(merger, "Audio Merger"), 0.1);
            }
        }
    }

    /** After it resumes, the merger still hears of the ad-free purchase: the banner gives way to the toolbar. */
    @Test
    public void adFreePurchaseRemovesTheBanner() throws Exception {
        // the splash's part: the store connected
        PurchaseManager manager = PurchaseManager.create(RuntimeEnvironment.getApplication(), "mp3cutter");
        manager.start();
        Merger merger = started(new Intent(RuntimeEnvironment.getApplication(), Merger.class)
                .setData(Uri.parse(one.getPath())));
        assertTrue(merger.findViewById(R.id.ad_layout).isShown());
        assertFalse(merger.findViewById(R.id.toolbar).isShown());
        // The flag is reset in finally, so a failed purchase can't leave it set for other tests.
        BillingClient.setPaymentForTest(true);
        try {
            manager.purchase(merger, null);
            ToolRun.idle();
        } finally {
            BillingClient.setPaymentForTest(false);
        }
        assertFalse(merger.findViewById(R.id.ad_layout).isShown());
        assertTrue(merger.findViewById(R.id.toolbar).isShown());
    }
}
