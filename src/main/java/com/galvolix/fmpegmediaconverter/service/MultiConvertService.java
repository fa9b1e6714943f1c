/*
 * Runs a queue of ffmpeg conversion tasks one at a time in an Android service, and reports their
 * progress through notifications and to static ConvertListener registrations. A start intent fills
 * the static processList and pendingQueue and, when the service is idle, starts a worker thread
 * with its own Looper. On that thread, ProcessStarter takes the next pending task, prepares its
 * output path and passes the command to FFmpegLocator with shellCallback. The shell callbacks run
 * parseProgress, handleSuccess or handleFailure, which post messages to messageHandler on the main
 * thread. That handler notifies listeners and then either asks the worker for the next task or
 * ends the session through shutdown. The main thread, the worker thread and the shell callbacks
 * share the queues, currentProcess and the ffmpeg Process, and they synchronize on the lock object
 * in the worker steps, the result handlers and cancellation.
 */
package com.galvolix.fmpegmediaconverter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.app.NotificationCompat;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.fmpegmediaconverter.activity.ConvertReportActivity;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;

import resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;

import app.ffmpeg.CommandList;
import app.ffmpeg.FFmpegLocator;
import app.ffmpeg.ShellListener;
import app.media2.MediaUtils;
import app.media2.SoundPlayer;

import logging.Logger;

import tasks.ConvertTask;
import tasks.MediaFileTask;

import app.util.DeviceFlags;
import app.util.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiConvertService extends Service {
    /**
     * Lower-cased once so onOutput can match it against each lower-cased ffmpeg output line
     * regardless of case; a match makes a failing task end as NO_LEFT_SPACE_ERROR.
     */
    private static final String noSpaceMessage = "No space left on device".toLowerCase();

    /**
     * Registered listeners, shared by every instance and called on the main thread; shutdown
     * clears the list, so a registration lasts for one session.
     */
    private static final List<ConvertListener> listeners = new ArrayList<>();

    /**
     * Callbacks are made from handleCommand, startWorker or messageHandler, all on the main
     * thread; most pass a task from ConvertTask.copyTask rather than the object held in
     * processList.
     */
    public interface ConvertListener {
        void onQueueStarted(List<ConvertTask> processList);

        void onProcessesAdded(List<ConvertTask> newProcesses);

        /**
         * finished is the last entry of finishedQueue, or null for the first task of a session.
         */
        void onProcessSwitched(ConvertTask finished, ConvertTask processing);

        void onProcessProgress(ConvertTask processing, int progress);

        void onProcessFinished(ConvertTask processing);

        void onProcessFailed(ConvertTask processing);

        void onProcessCompleted(ConvertTask processing);

        void onProcessCancelled(ConvertTask processing);

        /**
         * exception is null when the session ended without an error, as when the queue runs out or
         * after a cancel-all; otherwise it is the invalid list, ffmpeg preparation or storage
         * permission error. processList is a new list per listener.
         */
        void onServiceStopped(Exception exception, List<ConvertTask> processList);
    }

    /**
     * Task being converted, the same object held in processList; ProcessStarter sets it and
     * cancellation or session end clears it, and any status other than RUNNING makes the shell
     * callbacks ignore it.
     */
    private static ConvertTask currentProcess;
    /**
     * Every task accepted in the session, capped at 10; shutdown leaves it intact for
     * onServiceStopped and the finish notification.
     */
    private static final List<ConvertTask> processList = new ArrayList<>();
    /**
     * Tasks waiting to run, in order; pollPendingProcess takes from index 0.
     */
    private static final List<ConvertTask> pendingQueue = new ArrayList<>();
    /**
     * Tasks that ended in any state, in the order they ended; its last entry is reported as the
     * finished task in onProcessSwitched.
     */
    private static final List<ConvertTask> finishedQueue = new ArrayList<>();

    /**
     * Extras of the first start intent of each session plus values from putSessionExtra; shutdown
     * does not reset it, so keys carry over between sessions.
     */
    private static Bundle sessionExtras;
    /**
     * True from startWorker until shutdown; commands check it to decide between joining the
     * running session and stopping the idle service.
     */
    private static boolean running = false;
    /**
     * Only gates the completion sound in playCompletionSound.
     */
    private static boolean autoReleaseEnabled = true;

    /**
     * Monitor for the shared task state and the ffmpeg Process, and for the wait/notify handshake
     * between startWorker and the worker thread.
     */
    private final Object lock = new Object();
    /**
     * Set by startWorker and cleared by the worker thread once workerHandler is ready or ffmpeg
     * setup failed; startWorker waits on lock until it is false.
     */
    private boolean starting;

    /**
     * Set by a cancel-all command and reset by startWorker; while set, shell callbacks,
     * handleSuccess, handleFailure and ProcessStarter do nothing, so no further events or tasks
     * follow.
     */
    private boolean cancelledAll;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpegLocator ffmpegShell;

    private SoundPlayer soundPlayer;
    /**
     * Set when any output line of the current task reports no space left; cleared before each task
     * and read by handleFailure.
     */
    private boolean noSpaceError;
    /**
     * The running ffmpeg process, recorded in onStart so cancelCurrentProcess and shutdown can
     * stop it.
     */
    private Process ffmpegProcess;

    private PowerManager.WakeLock wakeLock;

    private Thread workerThread;
    private Handler workerHandler;

    /**
     * Last percentage shown in the notification; -1 means none yet for the current task, and 100
     * makes a cancel request for that task be ignored.
     */
    private int lastProgress = -1;
    /**
     * Time of the last forwarded progress update; -1 lets the next line through the one-second
     * throttle in parseProgress.
     */
    private long lastProgressTime = -1;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    private RemoteViews progressView;

    private int launcherIcon;

    private int notifIconId;
    private Class parentClass;
    /**
     * True once startForeground succeeded; while it is false the notification helpers rebuild
     * progressBuilder and call startForeground instead of notify.
     */
    private boolean foregroundStarted = false;

    /**
     * Posted 4 s after onCreate on API 26+ to put the service into the foreground if no command
     * has done so yet.
     */
    private final Runnable ensureForegroundTask = new Runnable() {
        @Override
        public void run() {
            if (!foregroundStarted) {
                showProgressForeground();
            }
        }
    };

    /**
     * Returns null for a null context, and null parameters become an empty Bundle. handleCommand
     * reads the tasks from the Parcelable array under "ARG_MULTI_PROCESS_LIST", and
     * NOTIF_ICON_ARG_ID and PARENT_CLASS_ARG_KEY from the same extras.
     */
    public static Intent convertIntent(Context context, Bundle parameters) {
        if (context == null) {
            return null;
        }
        return new Intent(context, MultiConvertService.class)
                .setAction(CONVERT_ACTION)
                .putExtras(parameters != null ? parameters : new Bundle());
    }

    /**
     * processId must be the id the service gave the task on enqueue, as seen in the tasks passed
     * to listeners; an unknown id changes nothing.
     */
    public static Intent cancelIntent(Context context, String processId) {
        if (context == null) {
            return null;
        }
        return new Intent(context, MultiConvertService.class)
                .setAction(CANCEL_ACTION)
                .putExtra(CANCEL_ARG_ID, processId);
    }

    /**
     * Body of the worker thread: it prepares a Looper, obtains the FFmpegLocator, installs
     * ProcessStarter as workerHandler and then loops until shutdown quits the Looper.
     */
    Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            if (ffmpegShell == null) {
                try {
                    ffmpegShell = FFmpegLocator.getInstance(MultiConvertService.this);
                } catch (Throwable ignored) {
                    // Without an FFmpegLocator the thread wakes startWorker and ends without
                    // looping; workerHandler stays null, so startWorker reports the preparation
                    // error.
                    starting = false;
                    try {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    } catch (IllegalMonitorStateException ignored1) {
                    }
                    ffmpegShell = null;
                    return;
                }
            }

            // workerHandler is assigned before starting is cleared and lock notified, so
            // startWorker finds it set once it wakes.
            workerHandler = new ProcessStarter(Looper.myLooper());
            starting = false;
            try {
                synchronized (lock) {
                    lock.notifyAll();
                }
            } catch (IllegalMonitorStateException ignored) {
            }

            // Blocks, handling worker messages, until shutdown calls quit on this Looper.
            Looper.loop();
        }
    };

    /**
     * Message codes shared by messageHandler and workerHandler; MSG_PROCESS_STARTED means start
     * the next task on the worker and a task has started on the main thread.
     */
    private static final int MSG_PROCESS_STARTED = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_FINISHED = 3;
    private static final int MSG_COMPLETED = 4;
    private static final int MSG_FAILED = 5;
    private static final int MSG_CANCELLED = 6;
    private static final int MSG_ALL_FINISHED = 7;

    private static final String CONVERT_ACTION = "MultiConvertService.ACTION_CONVERT";
    private static final String CANCEL_ACTION = "MultiConvertService.ACTION_CANCEL_PROCESS";
    private static final String CANCEL_ALL_ACTION = "MultiConvertService.ACTION_CANCEL_ALL";

    private static final String PROGRESS_CHANNEL_ID = "com.galvolix.fmpegmediaconverter.PROGRESS_CHANNEL_ID";
    private static final String FINISH_CHANNEL_ID = "com.galvolix.fmpegmediaconverter.FINISH_CHANNEL_ID";

    /**
     * Public extra keys: the id of a task to cancel, the small-icon resource for the progress and
     * finish notifications, and a Class copied into sessionExtras.
     */
    public static final String CANCEL_ARG_ID = "ARG_MULTI_PROCESS_ID";
    public static final String NOTIF_ICON_ARG_ID = "ARG_MULTI_NOTIF_ICON_ID";
    public static final String PARENT_CLASS_ARG_KEY = "ARG_MULTI_PARENT_CLASS";

    /**
     * Main-thread handler that turns worker and shell events into listener calls and closes the
     * session.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS: {
                    ConvertTask task = (ConvertTask) msg.obj;
                    int progress = msg.arg1;
                    // Updates the notification before listeners; updateProgressNotification drops
                    // repeats of the same percentage.
                    updateProgressNotification(progress);
                    for (ConvertListener l : listeners) {
                        if (l != null) {
                            l.onProcessProgress(task, progress);
                        }
                    }
                    break;
                }
                case MSG_PROCESS_STARTED: {
                    ConvertTask task = (ConvertTask) msg.obj;
                    for (ConvertListener l : listeners) {
                        if (l != null) {
                            l.onProcessSwitched(!finishedQueue.isEmpty()
                                            ? finishedQueue.get(finishedQueue.size() - 1)
                                            : null,
                                    task);
                        }
                    }
                    break;
                }
                // Posted by dispatchProcessUpdate from another thread; calling it again here on
                // the main thread makes it notify onProcessCancelled.
                case MSG_FINISHED:
                    ConvertTask task = (ConvertTask) msg.obj;
                    dispatchProcessUpdate(task);
                    break;
                // Ends one task: it is reported as finished, then the worker is asked for the next
                // pending task, or, if none is left, the sound plays and the session ends.
                case MSG_COMPLETED:
                    task = (ConvertTask) msg.obj;
                    if (task != null) {
                        dispatchFinished(task);
                        if (pendingQueue.isEmpty()) {
                            playCompletionSound();
                            // Removes a queued start request so the worker does not poll an empty
                            // queue and post a second MSG_ALL_FINISHED.
                            workerHandler.removeMessages(MSG_PROCESS_STARTED);
                            messageHandler.sendEmptyMessage(MSG_ALL_FINISHED);
                        } else {
                            workerHandler.sendEmptyMessage(MSG_PROCESS_STARTED);
                        }
                    }
                    break;
                case MSG_CANCELLED: {
                    ConvertTask cancelled = (ConvertTask) msg.obj;
                    for (ConvertListener l : listeners) {
                        if (l != null) {
                            l.onProcessCompleted(cancelled);
                        }
                    }
                    break;
                }
                case MSG_FAILED:
                    task = (ConvertTask) msg.obj;
                    for (ConvertListener l : listeners) {
                        if (l != null) {
                            l.onProcessFailed(task);
                        }
                    }
                    break;
                // Ends the session: queued main-thread events are dropped, each pending task and
                // any task still RUNNING is marked FAIL and reported, and shutdown gets msg.obj as
                // the error, null when the message was sent empty.
                case MSG_ALL_FINISHED:
                    removeMessages(MSG_PROGRESS);
                    removeMessages(MSG_COMPLETED);
                    removeMessages(MSG_FINISHED);
                    removeMessages(MSG_PROCESS_STARTED);
                    for (ConvertTask p : pendingQueue) {
                        if (p == null) {
                            continue;
                        }
                        p.status = ConvertTask.TaskStatus.FAIL;
                        dispatchFinished(p);
                    }
                    if (currentProcess != null && currentProcess.status == ConvertTask.TaskStatus.RUNNING) {
                        currentProcess.status = ConvertTask.TaskStatus.FAIL;
                        // The live task is marked FAIL too, so processList shows the failure,
                        // while a separate copy goes to finishedQueue and listeners.
                        ConvertTask finishedTask = ConvertTask.copyTask(currentProcess);
                        finishedTask.status = ConvertTask.TaskStatus.FAIL;
                        finishedQueue.add(finishedTask);
                        dispatchFinished(finishedTask);
                    }
                    // Pending tasks, already marked FAIL above, are moved over before shutdown
                    // clears both queues.
                    finishedQueue.addAll(pendingQueue);
                    pendingQueue.clear();
                    currentProcess = null;
                    shutdown((Exception) msg.obj);
                    break;
            }
        }
    };

    /**
     * Callbacks from FFmpegLocator while a command runs; each does nothing unless currentProcess
     * is RUNNING and no cancel-all is in progress, so output of a cancelled process is ignored.
     */
    private final ShellListener shellCallback = new ShellListener() {
        @Override
        public void onOutput(String output) {
            Logger.log("FFmpegShell", output);
            if (currentProcess != null && currentProcess.status == ConvertTask.TaskStatus.RUNNING) {
                if (cancelledAll) {
                    return;
                }
                // Blank lines are skipped; every other line is checked for the out-of-space text
                // and passed to parseProgress, which keeps only the stats lines.
                if (!TextUtils.isEmpty(output) && !TextUtils.isEmpty(output.trim())) {
                    if (output.toLowerCase().contains(noSpaceMessage)) {
                        noSpaceError = true;
                    }
                    parseProgress(output);
                }
            }
        }

        @Override
        public void onStart(Process process) {
            // Resets the throttle so the first progress line of the new command is forwarded at
            // once.
            lastProgressTime = -1;
            if (currentProcess != null) {
                if (currentProcess.status == ConvertTask.TaskStatus.RUNNING) {
                    if (cancelledAll) {
                        return;
                    }
                    ffmpegProcess = process;
                    // Main-thread listeners get onProcessSwitched with this copy of the task that
                    // has just started.
                    ConvertTask task = ConvertTask.copyTask(currentProcess);
                    Message msg = Message.obtain();
                    msg.what = MSG_PROCESS_STARTED;
                    msg.obj = task;
                    messageHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onExit(int code) {
            lastProgressTime = -1;
            if (currentProcess != null) {
                if (currentProcess.status == ConvertTask.TaskStatus.RUNNING) {
                    if (cancelledAll) {
                        return;
                    }
                    // Exit code 0 is success; any other code fails the task, as
                    // NO_LEFT_SPACE_ERROR when noSpaceError is set.
                    if (code == 0) {
                        handleSuccess();
                    } else {
                        handleFailure();
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolves the launcher icon in mipmap; it is 0 if not found, and handleCommand retries
        // then.
        launcherIcon = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ this is a fallback in case no command reaches showProgressForeground
            // within 4 s.
            mainHandler.postDelayed(ensureForegroundTask, 4000);
        }
    }

    @Override
    public void onDestroy() {
        // When idle, only static state is reset; listeners and all three lists are cleared so the
        // next start begins empty.
        if (!running) {
            running = false;
            foregroundStarted = false;
            workerHandler = null;
            workerThread = null;
            listeners.clear();
            pendingQueue.clear();
            processList.clear();
            finishedQueue.clear();
            currentProcess = null;
            return;
        }

        // While a session runs, queued main-thread events are dropped, each pending task is
        // cancelled and reported, and then the running process is stopped.
        messageHandler.removeMessages(MSG_PROGRESS);
        messageHandler.removeMessages(MSG_PROCESS_STARTED);
        messageHandler.removeMessages(MSG_COMPLETED);
        messageHandler.removeMessages(MSG_FINISHED);

        if (workerHandler != null) {
            workerHandler.removeMessages(MSG_PROCESS_STARTED);
        }

        Iterator<ConvertTask> iterator = pendingQueue.iterator();
        while (iterator.hasNext()) {
            ConvertTask pending = iterator.next();
            if (pending == null) {
                continue;
            }
            pending.status = ConvertTask.TaskStatus.CANCEL;
            iterator.remove();
            finishedQueue.add(pending);
            dispatchProcessUpdate(pending);
        }
        cancelCurrentProcess();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it; handleCommand still treats a null intent as a stop request when idle.
        return START_NOT_STICKY;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Returns the live list, not a copy; it holds the session's task objects, whose status fields
     * the service updates.
     */
    public static List<ConvertTask> getProcessList() {
        return processList;
    }

    /**
     * Identity-based, so the same listener object is never added twice.
     */
    public static void addListener(ConvertListener listener) {
        if (!hasListener(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConvertListener listener) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == listener) {
                iterator.remove();
            }
        }
    }

    public static boolean hasListener(ConvertListener listener) {
        for (ConvertListener l : listeners) {
            if (l == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates sessionExtras lazily; values persist until overwritten, since shutdown does not
     * clear the Bundle.
     */
    public static void putSessionExtra(String key, String value) {
        if (sessionExtras == null) {
            sessionExtras = new Bundle();
        }
        sessionExtras.putString(key, value);
    }

    /**
     * Returns null when no value is stored or before any extra exists.
     */
    public static Object getSessionExtra(String key) {
        return sessionExtras == null ? null : sessionExtras.get(key);
    }

    public static void setAutoReleaseEnabled(boolean autoReleaseEnabled) {
        MultiConvertService.autoReleaseEnabled = autoReleaseEnabled;
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process still runs, so the
     * exception means alive; a null process counts as dead.
     */
    private boolean isProcessAlive(Process process) {
        if (process == null) {
            return false;
        }
        try {
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * True when the output's parent directory exists or can be created; false for an empty path or
     * one without a parent, such as "out.mp4". The final exists() also accepts a directory made
     * elsewhere between the first check and mkdirs.
     */
    private boolean ensureParentDirectory(String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            return false;
        }
        File outFile = new File(outputPath);
        File parent = outFile.getParentFile();
        return parent != null && ((parent.exists() && parent.isDirectory()) || parent.mkdirs() || parent.exists());
    }

    /**
     * Keeps at most one partial wake lock, held from startWorker until shutdown or a stop path
     * releases it.
     */
    private void acquireWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock: MultiConvertService");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Plays the sound with vibration when the session's queue is empty; skipped after
     * setAutoReleaseEnabled(false).
     */
    private void playCompletionSound() {
        if (!autoReleaseEnabled) {
            return;
        }
        initSoundPlayer();
        soundPlayer.setSoundEnabled(true);
        soundPlayer.setVibrateEnabled(true);
        soundPlayer.setCloseOnComplete(true);
        soundPlayer.refreshPlayer();
        soundPlayer.play();
    }

    private void initSoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
        }
    }

    /**
     * Handles every start intent on the main thread. It first enters the foreground on API 26+,
     * then switches on the action under lock: convert adds tasks and starts the worker if idle,
     * cancel stops one task, cancel-all ends the session, and a null or unknown intent stops the
     * service when idle.
     */
    private void handleCommand(Intent intent) {
        if (launcherIcon == 0) {
            launcherIcon = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!foregroundStarted) {
                showProgressForeground();
            }
        }

        synchronized (lock) {
            // A null intent stops the service when idle and is ignored during a session.
            if (intent == null) {
                if (!running) {
                    releaseWakeLock();
                    mainHandler.removeCallbacks(ensureForegroundTask);
                    stopForeground(true);
                    foregroundStarted = false;
                    stopSelf();
                }
                return;
            }

            if (sessionExtras == null) {
                sessionExtras = new Bundle();
            }

            String action = intent.getAction();
            if (CONVERT_ACTION.equals(action)) {
                Parcelable[] parcels = intent.getParcelableArrayExtra("ARG_MULTI_PROCESS_LIST");
                // An empty list while idle still goes through MSG_ALL_FINISHED, so the session
                // closes and listeners get onServiceStopped with the error; while running, the
                // session is left as is and only a toast is shown.
                if (parcels == null || parcels.length == 0) {
                    if (!running) {
                        Message msg = Message.obtain();
                        msg.what = MSG_ALL_FINISHED;
                        msg.obj = new IllegalArgumentException("Invalid command list");
                        messageHandler.sendMessage(msg);
                    } else {
                        showToast(getString(ResourceStrings.invalidCommandList));
                    }
                    return;
                }

                if (sessionExtras == null) {
                    sessionExtras = new Bundle();
                }

                boolean queued = false;
                int previousSize;
                // A new session resets the lists and takes the intent's extras into sessionExtras;
                // a running session appends and remembers where the new tasks begin.
                if (running) {
                    previousSize = processList.size();
                } else {
                    previousSize = 0;
                    sessionExtras.putAll(intent.getExtras());
                    processList.clear();
                    pendingQueue.clear();
                    finishedQueue.clear();
                }

                for (Parcelable parcel : parcels) {
                    try {
                        // The cap counts every task of the session, not just this batch: with 8
                        // already queued and 5 arriving, 2 are added and then the toast is shown.
                        if (processList.size() == 10) {
                            showToast(getString(ResourceStrings.tooManyProcesses, 10));
                            break;
                        }
                        ConvertTask convertTask = (ConvertTask) parcel;
                        // Tasks without a positive duration are dropped, which also keeps
                        // parseProgress from dividing by zero; each accepted task gets a fresh
                        // UUID as its processId, replacing any id it arrived with.
                        if (convertTask != null && convertTask.durationMs > 0) {
                            convertTask.processId = UUID.randomUUID().toString();
                            Logger.log("MultiConvertService:", "New ProcessId: " + convertTask.processId);
                            convertTask.status = ConvertTask.TaskStatus.PENDING;
                            convertTask.progressMs = 0;
                            processList.add(convertTask);
                            pendingQueue.add(convertTask);
                            queued = true;
                        }
                    } catch (ClassCastException ignored) {
                    }
                }

                // Reached when no task at all is in the session, such as a fresh session whose
                // parcels all had durationMs of 0 or less.
                if (processList.isEmpty()) {
                    Message msg = Message.obtain();
                    msg.what = MSG_ALL_FINISHED;
                    msg.obj = new IllegalArgumentException("Invalid command list");
                    messageHandler.sendMessage(msg);
                    return;
                }

                // The launcher icon, parent class and notification icon are set only while their
                // fields are still unset, so later intents do not change them; each value is also
                // copied into sessionExtras.
                if (launcherIcon == 0) {
                    launcherIcon = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
                    sessionExtras.putInt("ARG_LAUNCHER_ICON", launcherIcon);
                }

                if (parentClass == null) {
                    parentClass = (Class) intent.getSerializableExtra(PARENT_CLASS_ARG_KEY);
                    sessionExtras.putSerializable(PARENT_CLASS_ARG_KEY, parentClass);
                }

                if (notifIconId == 0) {
                    notifIconId = intent.getIntExtra(NOTIF_ICON_ARG_ID, 0);
                    sessionExtras.putInt(NOTIF_ICON_ARG_ID, notifIconId);
                }

                // When idle the worker is started, and startWorker calls onQueueStarted; when
                // running, listeners get a subList view of only the new tasks, subList(3, 5) when
                // two tasks join three earlier ones.
                if (!running) {
                    currentProcess = null;
                    startWorker();
                } else if (queued) {
                    for (ConvertListener l : listeners) {
                        if (l != null) {
                            l.onProcessesAdded(processList.subList(previousSize, processList.size()));
                        }
                    }
                }
            } else if (CANCEL_ACTION.equals(action)) {
                if (!running) {
                    releaseWakeLock();
                    mainHandler.removeCallbacks(ensureForegroundTask);
                    stopForeground(true);
                    foregroundStarted = false;
                    stopSelf();
                    return;
                }
                if (cancelledAll) {
                    return;
                }

                // A matching running task is cancelled unless it has reached 100% or its
                // completion is already queued; otherwise the first matching pending task moves to
                // finishedQueue as CANCEL. A null or unknown id changes nothing.
                String processId = intent.getStringExtra(CANCEL_ARG_ID);
                if (processId != null) {
                    if (currentProcess != null) {
                        if (TextUtils.equals(currentProcess.processId, processId)) {
                            if (lastProgress == 100 || messageHandler.hasMessages(MSG_COMPLETED)) {
                                return;
                            }
                            messageHandler.removeMessages(MSG_PROGRESS);
                            cancelCurrentProcess();
                            return;
                        }
                    }

                    Iterator<ConvertTask> iterator = pendingQueue.iterator();
                    while (iterator.hasNext()) {
                        ConvertTask pending = iterator.next();
                        if (pending != null && TextUtils.equals(pending.processId, processId)) {
                            pending.status = ConvertTask.TaskStatus.CANCEL;
                            iterator.remove();
                            finishedQueue.add(pending);
                            dispatchProcessUpdate(pending);
                            return;
                        }
                    }
                }
            } else if (CANCEL_ALL_ACTION.equals(action)) {
                // Set before anything else so shell callbacks and ProcessStarter stop at once;
                // startWorker resets it for the next session.
                cancelledAll = true;
                if (!running) {
                    releaseWakeLock();
                    mainHandler.removeCallbacks(ensureForegroundTask);
                    stopForeground(true);
                    foregroundStarted = false;
                    stopSelf();
                    return;
                }
                if (workerHandler != null) {
                    workerHandler.removeMessages(MSG_PROCESS_STARTED);
                }
                messageHandler.removeMessages(MSG_PROGRESS);
                messageHandler.removeMessages(MSG_PROCESS_STARTED);
                messageHandler.removeMessages(MSG_FINISHED);
                messageHandler.removeMessages(MSG_COMPLETED);

                Iterator<ConvertTask> iterator = pendingQueue.iterator();
                while (iterator.hasNext()) {
                    ConvertTask pending = iterator.next();
                    if (pending == null) {
                        continue;
                    }
                    pending.status = ConvertTask.TaskStatus.CANCEL;
                    iterator.remove();
                    finishedQueue.add(pending);
                    dispatchProcessUpdate(pending);
                }
                // Between tasks nothing runs for cancelCurrentProcess to end, so the session is
                // closed here.
                if (currentProcess != null && currentProcess.status == ConvertTask.TaskStatus.RUNNING) {
                    cancelCurrentProcess();
                } else {
                    messageHandler.sendEmptyMessage(MSG_ALL_FINISHED);
                }
            } else {
                // Any other action stops the service only when idle.
                if (running) {
                    return;
                }
                releaseWakeLock();
                mainHandler.removeCallbacks(ensureForegroundTask);
                stopForeground(true);
                foregroundStarted = false;
                stopSelf();
            }
        }
    }

    /**
     * Called under lock from handleCommand; lock.wait releases the monitor so the worker thread
     * can enter it to notify, and the main thread blocks until the worker is ready or has failed.
     * Listeners then get onQueueStarted and the first task is requested, or the preparation error
     * ends the session.
     */
    private void startWorker() {
        acquireWakeLock();
        running = true;
        cancelledAll = false;
        starting = true;
        workerThread = new Thread(workerTask);
        workerThread.start();

        synchronized (lock) {
            while (starting) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }

        for (ConvertListener l : listeners) {
            if (l != null) {
                l.onQueueStarted(processList);
            }
        }

        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(MSG_PROCESS_STARTED);
            return;
        }
        reportPrepareError();
    }

    /**
     * Marks the current task FAIL, or NO_LEFT_SPACE_ERROR when ffmpeg reported a full disk,
     * deletes its partial output and posts MSG_COMPLETED so the main thread reports it and moves
     * on. It does nothing under cancel-all or without a RUNNING task, so a cancelled or finished
     * task is not reported again.
     */
    private void handleFailure() {
        if (cancelledAll) {
            return;
        }
        synchronized (lock) {
            if (currentProcess == null) {
                return;
            }
            if (currentProcess.status != ConvertTask.TaskStatus.RUNNING) {
                return;
            }
            currentProcess.status = noSpaceError ? ConvertTask.TaskStatus.NO_LEFT_SPACE_ERROR : ConvertTask.TaskStatus.FAIL;
            DisplayUtils.deleteFile(currentProcess.outputPath);
            ConvertTask task = ConvertTask.copyTask(currentProcess);
            task.status = noSpaceError ? ConvertTask.TaskStatus.NO_LEFT_SPACE_ERROR : ConvertTask.TaskStatus.FAIL;
            finishedQueue.add(task);
            // Queued progress for this task is dropped so no percentage arrives after the
            // completion.
            messageHandler.removeMessages(MSG_PROGRESS);
            Message msg = messageHandler.obtainMessage();
            msg.what = MSG_COMPLETED;
            msg.obj = task;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Ends the session with a RuntimeException as the error, through MSG_ALL_FINISHED.
     */
    private void reportPrepareError() {
        synchronized (lock) {
            Message msg = Message.obtain();
            msg.obj = new RuntimeException("Preparing ffmpeg error");
            msg.what = MSG_ALL_FINISHED;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Same guards as handleFailure; on success progress is set to the full duration, the output is
     * announced to MediaStore, and a copy goes to finishedQueue and to the main thread as
     * MSG_COMPLETED.
     */
    private void handleSuccess() {
        synchronized (lock) {
            if (cancelledAll) {
                return;
            }
            if (currentProcess == null) {
                return;
            }
            if (currentProcess.status != ConvertTask.TaskStatus.RUNNING) {
                return;
            }
            messageHandler.removeMessages(MSG_PROGRESS);
            currentProcess.progressMs = currentProcess.durationMs;
            currentProcess.status = ConvertTask.TaskStatus.SUCCESS;
            MediaUtils.notifyMediaStore(this, currentProcess.outputPath);
            ConvertTask task = ConvertTask.copyTask(currentProcess);
            task.status = ConvertTask.TaskStatus.SUCCESS;
            finishedQueue.add(task);
            Message msg = Message.obtain();
            msg.obj = task;
            msg.what = MSG_COMPLETED;
            messageHandler.sendMessage(msg);
        }
    }

    // Reserves a MediaStore entry to learn a writable path, then frees it so ffmpeg can create the file there.
    private boolean moveToMediaStore(ConvertTask task) {
        // Returns false, leaving the path unchanged, unless scoped storage applies and the task is
        // a MediaFileTask.
        if (!DeviceFlags.scopedStorage) {
            return false;
        }
        if (!(task instanceof MediaFileTask)) {
            return false;
        }

        ContentResolver resolver = getContentResolver();
        Uri insertedUri = null;
        try {
            MediaFileTask fileTask = (MediaFileTask) task;
            String outputPath = fileTask.outputPath;
            String displayName = DisplayUtils.getFileName(outputPath);
            // The folder is MediaUtils.getMediaDirectory for the file name followed by the task's
            // subFolder.
            String relativePath = MediaUtils.getMediaDirectory(displayName) + "/" + fileTask.subFolder;
            String mimeType = DisplayUtils.getMimeType(new File(outputPath));
            int mediaType = DisplayUtils.getMediaType(outputPath);
            boolean video = mediaType == 3;
            boolean audio = mediaType == 2;
            if (displayName.endsWith(".3gp")) {
                mimeType = "video/3gpp";
            }
            if (mimeType == null) {
                mimeType = "";
            }
            if (!mimeType.startsWith("video/") && !mimeType.startsWith("audio/") && !mimeType.startsWith("image/")) {
                if (video) {
                    mimeType = "video/*";
                } else if (audio) {
                    mimeType = "audio/*";
                } else {
                    mimeType = "image/*";
                }
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);

            Uri targetCollection;
            // The collection follows the final MIME type: audio goes to Audio, video to Video and
            // everything else to Images.
            if (mimeType.startsWith("audio")) {
                targetCollection = MediaStore.Audio.Media.getContentUri("external");
            } else if (!mimeType.startsWith("video")) {
                targetCollection = MediaStore.Images.Media.getContentUri("external");
            } else {
                targetCollection = MediaStore.Video.Media.getContentUri("external");
            }

            try {
                // A rejected insert counts as failure.
                insertedUri = resolver.insert(targetCollection, contentValues);
            } catch (IllegalArgumentException ignored) {
            }
            if (insertedUri == null) {
                return false;
            }

            Cursor queryCursor = resolver.query(insertedUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null, null);
            try {
                if (queryCursor != null && queryCursor.moveToFirst()) {
                    // The DATA column holds the file path MediaStore assigned, which becomes
                    // ffmpeg's output path.
                    String targetPath = queryCursor.getString(0);
                    if (TextUtils.isEmpty(targetPath)) {
                        resolver.delete(insertedUri, null, null);
                        return false;
                    }

                    int retries = 3;
                    while (retries-- > 0) {
                        // Each try deletes the row and any file at the path, then queries the row
                        // again; the loop stops as soon as the query finds no row.
                        resolver.delete(insertedUri, null, null);
                        DisplayUtils.deleteFile(targetPath);
                        Cursor verifyCursor = resolver.query(insertedUri, null, null, null, null, null);
                        boolean gone;
                        try {
                            gone = verifyCursor == null || verifyCursor.getCount() == 0;
                        } catch (Throwable e) {
                            DisplayUtils.closeCursor(verifyCursor);
                            throw e;
                        }
                        DisplayUtils.closeCursor(verifyCursor);
                        if (gone) {
                            break;
                        }
                    }

                    // When all three tries fail, the loop leaves retries at -1, so the move is
                    // given up. When the row goes away on the last try, retries is 0 and the move
                    // goes on.
                    if (retries < 0) {
                        return false;
                    }

                    task.outputPath = targetPath;
                    CommandList.CommandBuilder builder = task.commands.newBuilder();
                    // Assumes the output path is the last argument of the command list; that
                    // argument is replaced by the new path.
                    builder.removeAt(builder.size() - 1).addArg(task.outputPath);
                    task.commands = builder.build();

                    // Copies the new path and commands into the entry with the same processId in
                    // each list.
                    for (ConvertTask existing : processList) {
                        if (TextUtils.equals(task.processId, existing.processId)) {
                            existing.outputPath = task.outputPath;
                            existing.commands = task.commands;
                            break;
                        }
                    }
                    for (ConvertTask existing : pendingQueue) {
                        if (TextUtils.equals(task.processId, existing.processId)) {
                            existing.outputPath = task.outputPath;
                            existing.commands = task.commands;
                            break;
                        }
                    }
                    for (ConvertTask existing : finishedQueue) {
                        if (TextUtils.equals(task.processId, existing.processId)) {
                            existing.outputPath = task.outputPath;
                            existing.commands = task.commands;
                            break;
                        }
                    }

                    return true;
                }

                // The query returned no row, so the reserved entry is removed.
                resolver.delete(insertedUri, null, null);
            } finally {
                DisplayUtils.closeCursor(queryCursor);
            }
            return false;
        } catch (Throwable ignored) {
            // Any failure removes the reserved entry, if one was made, and reports false.
            if (insertedUri != null) {
                resolver.delete(insertedUri, null, null);
            }
        }
        return false;
    }

    /**
     * Stops the RUNNING task: it is marked CANCEL first so onExit and onOutput ignore the dying
     * process, queued start and progress messages are dropped, a copy goes to finishedQueue, the
     * process is killed and awaited, the partial output is deleted and listeners are told.
     */
    private void cancelCurrentProcess() {
        synchronized (lock) {
            if (currentProcess == null || currentProcess.status != ConvertTask.TaskStatus.RUNNING) {
                return;
            }

            ConvertTask.TaskStatus cancelledStatus = ConvertTask.TaskStatus.CANCEL;
            currentProcess.status = cancelledStatus;

            if (workerHandler != null) {
                workerHandler.removeMessages(MSG_PROCESS_STARTED);
            }

            messageHandler.removeMessages(MSG_PROGRESS);
            messageHandler.removeMessages(MSG_PROCESS_STARTED);
            messageHandler.removeMessages(MSG_COMPLETED);

            ConvertTask task = ConvertTask.copyTask(currentProcess);
            task.status = cancelledStatus;
            // Cleared before the process is destroyed, so the shell callbacks, which check
            // currentProcess, find nothing to report.
            currentProcess = null;
            finishedQueue.add(task);

            // Asks the process to stop once and blocks until it has really exited. A stream of
            // stop signals makes ffmpeg hard-exit from its signal handler, where it can hang.
            while (isProcessAlive(ffmpegProcess)) {
                ffmpegProcess.destroy();
                try {
                    ffmpegProcess.waitFor();
                } catch (InterruptedException ignored) {
                }
            }
            ffmpegProcess = null;

            DisplayUtils.deleteFile(task.outputPath);
            dispatchProcessUpdate(task);
        }

        if (workerHandler != null) {
            workerHandler.removeMessages(MSG_PROCESS_STARTED);
        }

        currentProcess = null;

        // With tasks still pending the worker is asked for the next one after 200 ms; otherwise
        // the completion sound plays and the session ends after the same delay.
        if (workerHandler != null && !pendingQueue.isEmpty()) {
            workerHandler.sendEmptyMessageDelayed(MSG_PROCESS_STARTED, 200);
        } else {
            playCompletionSound();
            messageHandler.sendEmptyMessageDelayed(MSG_ALL_FINISHED, 200);
        }
    }

    /**
     * Turns an ffmpeg stats line, one starting with frame= or size=, into a percentage from its
     * time= value and posts it as MSG_PROGRESS. time=00:01:30.50 is 90500 ms, which for a
     * durationMs of 181000 gives 50%.
     */
    private void parseProgress(String output) {
        synchronized (lock) {
            if (output == null) {
                return;
            }

            String lowered = output.toLowerCase().trim();
            if (!lowered.startsWith("frame=") && !lowered.startsWith("size=")) {
                return;
            }

            // Matches the digits, colons and dots right after time=, including leading spaces.
            Pattern pattern = Pattern.compile("(?<=time=)[ ]*[\\d:.]*");
            Matcher matcher = pattern.matcher(lowered);
            if (!matcher.find()) {
                return;
            }

            String timeValue = matcher.group().trim();
            double milliseconds = parseTimeToMillis(timeValue);
            if (milliseconds < 0) {
                return;
            }

            if (currentProcess == null) {
                return;
            }

            int totalDuration = currentProcess.durationMs;
            double progressPercent = (milliseconds / totalDuration) * 100;
            // Times past the end are clamped to 100%, and progressMs comes from the total duration
            // formatted as a time string.
            if (progressPercent > 100) {
                timeValue = MediaUtils.formatLocalTime("HH:mm:ss.SS", totalDuration);
                progressPercent = 100;
            }

            long currentTime = now();
            if (progressPercent < 0) {
                return;
            }
            // Throttles progress updates to one per second, except the final one.
            if (progressPercent != 100 && currentTime - lastProgressTime < 1000L) {
                return;
            }

            lastProgressTime = currentTime;
            // progressMs is parsed again from timeValue, which holds the clamped time when the
            // percentage was capped.
            currentProcess.progressMs = (int) parseTimeToMillis(timeValue);
            ConvertTask task = ConvertTask.copyTask(currentProcess);

            Message msg = Message.obtain();
            msg.what = MSG_PROGRESS;
            msg.obj = task;
            // Truncated to a whole percent: 49.9 is sent as 49.
            msg.arg1 = (int) progressPercent;
            messageHandler.sendMessage(msg);
        }
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Reads H:M:S with fractional seconds into milliseconds; fewer than three fields or a
     * non-numeric field gives -1, which callers treat as no time. "01:02:03.5" is (3600 + 120 +
     * 3.5) * 1000 = 3723500.
     */
    private double parseTimeToMillis(String timeString) {
        String safe = timeString == null ? "" : timeString;
        String[] parts = safe.split(":");
        if (parts.length < 3) {
            return -1;
        }
        try {
            double hours = Double.parseDouble(parts[0]) * 60 * 60;
            double minutes = Double.parseDouble(parts[1]) * 60;
            double seconds = Double.parseDouble(parts[2]);
            return (hours + minutes + seconds) * 1000;
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Shows the given percentage in the custom notification view, skipping a repeat of the last
     * percentage and doing nothing when idle or without a RUNNING task. The first call outside the
     * foreground uses startForeground, and later calls post notification 1 again.
     */
    private void updateProgressNotification(int progress) {
        if (!running) {
            return;
        }
        synchronized (lock) {
            if (lastProgress == progress) {
                return;
            }
            if (currentProcess == null) {
                return;
            }
            if (currentProcess.status != ConvertTask.TaskStatus.RUNNING) {
                return;
            }
            String title = currentProcess.displayName;
            lastProgress = progress;

            if (progressView == null) {
                progressView = new RemoteViews(getPackageName(), ResourceLayouts.notificationLayout);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(PROGRESS_CHANNEL_ID);
            }

            // The builder is rebuilt only while the service is not in the foreground, so its view
            // and title are set once per foreground period.
            if (!foregroundStarted || progressBuilder == null) {
                progressBuilder = new NotificationCompat.Builder(this, PROGRESS_CHANNEL_ID)
                        .setCustomContentView(progressView)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setOngoing(true)
                        .setContentTitle(title);
                foregroundStarted = false;
            }

            // Uses the icon from NOTIF_ICON_ARG_ID, while showProgressForeground uses the launcher
            // icon.
            progressBuilder.setSmallIcon(notifIconId);

            // Tapping opens MultiConvertActivity with fromNotification set, on top of its parent
            // stack.
            Intent progressIntent = new Intent(this, MultiConvertActivity.class);
            progressIntent.putExtra("fromNotification", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MultiConvertActivity.class);
            stackBuilder.addNextIntent(progressIntent);
            // FLAG_UPDATE_CURRENT, with FLAG_IMMUTABLE added when DeviceFlags requires it.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(1,
                    DeviceFlags.requiresImmutableFlag
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            progressView.setViewVisibility(ResourceIds.progressContainer, View.VISIBLE);
            progressView.setViewVisibility(ResourceIds.doneContainer, View.INVISIBLE);

            progressBuilder.setContentIntent(pendingIntent);
            progressBuilder.setOnlyAlertOnce(true);

            progressView.setTextViewText(ResourceIds.startTimeView,
                    DateUtils.formatDateTime(this, now(), DateUtils.FORMAT_SHOW_TIME));
            progressView.setTextViewText(ResourceIds.endTimeView,
                    DateUtils.formatDateTime(this, now(), DateUtils.FORMAT_SHOW_TIME));

            progressView.setTextViewText(ResourceIds.titleView, title);
            progressView.setTextViewText(ResourceIds.statusView, getString(ResourceStrings.statusConverting));
            progressView.setImageViewResource(ResourceIds.iconView, launcherIcon);
            progressView.setTextViewText(ResourceIds.percentView, progress + "%");
            progressView.setProgressBar(ResourceIds.notificationProgressBar, 100, progress, false);
            progressView.setTextViewText(ResourceIds.hundredPercentView, "100%");
            progressView.setTextViewText(ResourceIds.fileNameView, title);

            try {
                Notification notification = progressBuilder.build();
                if (!foregroundStarted) {
                    startForeground(1, notification);
                    foregroundStarted = true;
                } else {
                    getNotificationManager().notify(1, notification);
                }
                // Also restarts the one-second throttle in parseProgress.
                lastProgressTime = now();
            } catch (Throwable ignored) {
            }
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Replaces notification 1 with a dismissible one on the finish channel that opens
     * ConvertReportActivity with every task and the session's ARG_RESULT_BANNER_ID extra. Any
     * error while building or posting it is ignored.
     */
    public void showFinishNotification() {
        synchronized (lock) {
            try {
                if (progressView == null) {
                    progressView = new RemoteViews(getPackageName(), ResourceLayouts.notificationLayout);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(FINISH_CHANNEL_ID);
                }

                progressBuilder = new NotificationCompat.Builder(this, FINISH_CHANNEL_ID)
                        .setCustomContentView(progressView)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setSmallIcon(notifIconId);

                // Passes each task's clone() result rather than the list entries themselves.
                List<ConvertTask> copy = new ArrayList<>();
                for (ConvertTask t : processList) {
                    copy.add(t.clone());
                }

                Intent reportIntent = ConvertReportActivity.createIntent(this,
                        copy.toArray(new ConvertTask[0]),
                        (String) getSessionExtra("ARG_RESULT_BANNER_ID"));

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(reportIntent);
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                        DeviceFlags.requiresImmutableFlag
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);

                progressView.setViewVisibility(ResourceIds.progressContainer, View.INVISIBLE);
                progressView.setViewVisibility(ResourceIds.doneContainer, View.VISIBLE);

                // Falls back to the icon stored under ARG_LAUNCHER_ICON when the field is still 0.
                if (launcherIcon == 0) {
                    launcherIcon = sessionExtras.getInt("ARG_LAUNCHER_ICON");
                }
                progressView.setImageViewResource(ResourceIds.iconView, launcherIcon);
                progressView.setTextViewText(ResourceIds.titleView, getString(ResourceStrings.conversionFinished));
                progressView.setTextViewText(ResourceIds.statusView, getString(ResourceStrings.statusFinished));
                progressView.setTextViewText(ResourceIds.startTimeView,
                        DateUtils.formatDateTime(this, now(), DateUtils.FORMAT_SHOW_TIME));
                progressView.setTextViewText(ResourceIds.endTimeView,
                        DateUtils.formatDateTime(this, now(), DateUtils.FORMAT_SHOW_TIME));

                progressBuilder.setContentTitle(getString(ResourceStrings.finishedMessage));
                progressBuilder.setContentIntent(pendingIntent);
                progressBuilder.setAutoCancel(true);

                getNotificationManager().notify(1, progressBuilder.build());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Puts the service in the foreground with a preparing notification that shows the done
     * container, the launcher icon and status text. If startForeground throws, foregroundStarted
     * stays false, so a later call tries again.
     */
    public void showProgressForeground() {
        if (progressView == null) {
            progressView = new RemoteViews(getPackageName(), ResourceLayouts.notificationLayout);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(PROGRESS_CHANNEL_ID);
        }

        if (!foregroundStarted || progressBuilder == null) {
            progressBuilder = new NotificationCompat.Builder(this, PROGRESS_CHANNEL_ID)
                    .setCustomContentView(progressView)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setSmallIcon(launcherIcon)
                    .setContentTitle(getString(ResourceStrings.convertingMessage))
                    .setOngoing(true);
            foregroundStarted = false;
        }

        progressView.setViewVisibility(ResourceIds.progressContainer, View.INVISIBLE);
        progressView.setViewVisibility(ResourceIds.doneContainer, View.VISIBLE);
        progressView.setImageViewResource(ResourceIds.iconView, launcherIcon);
        progressView.setTextViewText(ResourceIds.titleView, getString(ResourceStrings.convertingMessage));
        progressView.setTextViewText(ResourceIds.statusView, getString(ResourceStrings.statusPreparing));

        try {
            startForeground(1, progressBuilder.build());
            foregroundStarted = true;
        } catch (Throwable ignored) {
        }
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Notifies onProcessCancelled on the main thread: there it calls the listeners directly, and
     * from any other thread it posts MSG_FINISHED at the front of the main queue, whose handler
     * calls back here.
     */
    private void dispatchProcessUpdate(ConvertTask processing) {
        if (Looper.myLooper() == messageHandler.getLooper()) {
            for (ConvertListener l : listeners) {
                if (l != null) {
                    l.onProcessCancelled(processing);
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_FINISHED;
            msg.obj = processing;
            messageHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * Notifies onProcessFinished on the main thread; from another thread it posts MSG_COMPLETED,
     * whose handler calls this again and also advances the queue. The progress throttle is reset
     * either way.
     */
    private void dispatchFinished(ConvertTask task) {
        lastProgressTime = -1;
        if (Looper.myLooper() == messageHandler.getLooper()) {
            for (ConvertListener l : listeners) {
                if (l != null) {
                    l.onProcessFinished(task);
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_COMPLETED;
            msg.obj = task;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Removes and returns the first non-null pending task, discarding null entries on the way, or
     * returns null when the queue is empty.
     */
    private ConvertTask pollPendingProcess() {
        synchronized (lock) {
            while (!pendingQueue.isEmpty()) {
                ConvertTask next = pendingQueue.remove(0);
                if (next != null) {
                    return next;
                }
            }
            return null;
        }
    }

    /**
     * Ends the session: it clears pending tasks, kills a live process, quits the worker Looper and
     * waits up to 300 ms for the thread. It then leaves the foreground, posts the finish
     * notification and gives each listener a copy of processList before clearing listeners and
     * queues and stopping the service.
     */
    private void shutdown(Exception error) {
        synchronized (lock) {
            if (workerHandler != null) {
                if (pendingQueue != null) {
                    pendingQueue.clear();
                }
                if (isProcessAlive(ffmpegProcess)) {
                    ffmpegProcess.destroy();
                }
                ffmpegProcess = null;
                Looper looper = workerHandler.getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }

            if (workerThread != null) {
                try {
                    workerThread.join(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            // Cleared here, before the callbacks, so listeners see isRunning() return false in
            // onServiceStopped.
            running = false;
            releaseWakeLock();
            mainHandler.removeCallbacks(ensureForegroundTask);
            // stopForeground(true) removes the progress notification before showFinishNotification
            // posts under the same id 1.
            stopForeground(true);
            foregroundStarted = false;
            showFinishNotification();

            for (ConvertListener l : listeners) {
                List<ConvertTask> copy = new ArrayList<>(processList);
                if (l != null) {
                    l.onServiceStopped(error, copy);
                }
            }

            running = false;
            foregroundStarted = false;
            workerHandler = null;
            workerThread = null;
            // Listeners must register again for the next session.
            listeners.clear();
            pendingQueue.clear();
            finishedQueue.clear();

            stopSelf();
        }
    }

    /**
     * Creates the channel only when it does not exist yet: progress uses IMPORTANCE_HIGH and
     * finish IMPORTANCE_DEFAULT, both with vibration and no lights. Relies on
     * getNotificationManager having set notificationManager.
     */
    private void createNotificationChannel(String channelId) {
        NotificationManager manager = getNotificationManager();
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel == null) {
            boolean progress = PROGRESS_CHANNEL_ID.equals(channelId);
            String name = progress ? getString(ResourceStrings.progressChannelName)
                    : getString(ResourceStrings.finishChannelName);
            channel = new NotificationChannel(channelId, name,
                    progress ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Handler on the worker Looper: each MSG_PROCESS_STARTED takes the next pending task, prepares
     * its output and starts ffmpeg; other codes are ignored.
     */
    private class ProcessStarter extends Handler {
        private ProcessStarter(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_PROCESS_STARTED) {
                return;
            }

            synchronized (lock) {
                // Waits until the main handler has drained its pending messages before starting the next task.
                while (true) {
                    // Waits, letting go of the lock between checks, until the main-thread handler has
                    // no finished, progress, started or completed messages left, so listeners see
                    // the previous task's events before the next task begins; those messages may
                    // need the lock themselves.
                    boolean busy = messageHandler.hasMessages(MSG_FINISHED)
                            || messageHandler.hasMessages(MSG_PROGRESS)
                            || messageHandler.hasMessages(MSG_PROCESS_STARTED)
                            || messageHandler.hasMessages(MSG_COMPLETED);
                    if (!busy) {
                        break;
                    }
                    try {
                        lock.wait(10);
                    } catch (InterruptedException ignored) {
                    }
                }

                // A cancel-all during the wait stops here without polling, since handleCommand has
                // already moved the pending tasks.
                if (cancelledAll) {
                    return;
                }

                // An empty queue ends the session normally.
                currentProcess = pollPendingProcess();
                if (currentProcess == null) {
                    playCompletionSound();
                    messageHandler.sendEmptyMessage(MSG_ALL_FINISHED);
                    return;
                }

                // A missing storage permission ends the whole session and not just this task; the
                // error goes to the front of the main queue so it runs before any queued progress.
                // The polled task goes back to the queue, so the session's end fails and reports it.
                if (!PermissionsRequestActivity.hasRequiredPermissions(MultiConvertService.this)) {
                    pendingQueue.add(0, currentProcess);
                    removeMessages(MSG_PROCESS_STARTED);
                    Message errorMsg = Message.obtain();
                    errorMsg.obj = new IOException("Storage permission not granted");
                    errorMsg.what = MSG_ALL_FINISHED;
                    messageHandler.sendMessageAtFrontOfQueue(errorMsg);
                    return;
                }

                try {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                } catch (Throwable ignored) {
                }

                // Per-task state is reset before the command runs: the shown percentage and the
                // out-of-space flag.
                lastProgress = -1;
                noSpaceError = false;

                try {
                    // RUNNING is set before the path work so that handleFailure, which acts only
                    // on RUNNING tasks, can fail the task if its directory cannot be made.
                    currentProcess.status = ConvertTask.TaskStatus.RUNNING;
                    // A failed MediaStore move is only logged, and the task keeps its original
                    // path.
                    if (moveToMediaStore(currentProcess)) {
                        Logger.log("MultiConvertService", "changePathIfRequired: SUCCESS: " + currentProcess.outputPath);
                    } else {
                        Logger.log("MultiConvertService", "changePathIfRequired: FAILED: " + currentProcess.outputPath);
                    }
                    if (!ensureParentDirectory(currentProcess.outputPath)) {
                        handleFailure();
                        return;
                    }
                } catch (Throwable ex) {
                    // If the task was cleared in the meantime, the next task is requested instead.
                    if (currentProcess == null) {
                        sendEmptyMessage(MSG_PROCESS_STARTED);
                    } else {
                        handleFailure();
                    }
                    return;
                }

                // The command runs in a later message on this Looper, after handleMessage returns
                // and the lock is released.
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A cancel between preparation and start leaves currentProcess null or
                            // not RUNNING, so the next task is requested instead.
                            if (currentProcess == null) {
                                sendEmptyMessage(MSG_PROCESS_STARTED);
                                return;
                            }
                            if (currentProcess.status != ConvertTask.TaskStatus.RUNNING) {
                                sendEmptyMessage(MSG_PROCESS_STARTED);
                                return;
                            }
                            ffmpegShell.runCommandChain(currentProcess.commands, shellCallback);
                        } catch (Throwable ex) {
                            // If starting the chain throws while ffmpeg is already running, the
                            // task is cancelled so the process is killed; otherwise it fails.
                            if (isProcessAlive(ffmpegProcess)) {
                                cancelCurrentProcess();
                            } else {
                                handleFailure();
                            }
                        }
                    }
                });
            }
        }
    }
}
