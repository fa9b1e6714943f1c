/*
 * Runs one ffmpeg command at a time in a background thread and reports its progress through a
 * foreground notification and static ProgressListener callbacks. A START intent from
 * createStartIntent carries the Command, output path, expected duration, title, icon and
 * result-screen class; handleIntent stores them and startProcessing hands the work to
 * processRunnable, blocking until the process has started or failed. Output lines from
 * processCallback feed parseProgressLine, and onExit leads to onProcessFinished, which posts the
 * result, cleans temporary files and stops the service. A STOP intent or onDestroy goes through
 * stopProcessing instead, which sets stopRequested so the finish path stays silent.
 */
package com.galvolix.fmpegmediaconverter.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.galvolix.fmpegmediaconverter.R;
import com.galvolix.fmpegmediaconverter.activity.ConverterActivity;
import com.galvolix.fmpegmediaconverter.ffmpeg.Command;
import com.galvolix.fmpegmediaconverter.util.TempFileCleaner;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ffmpeg.CommandList;
import app.ffmpeg.FFmpegLocator;
import app.ffmpeg.ShellListener;
import app.media2.MediaUtils;
import app.util.DisplayUtils;
import logging.Logger;

/**
 * Service for running ffmpeg.
 */
@SuppressWarnings("NullableProblems")
public class ConvertService extends Service
{
	/**
	 * Lowercased once so onOutput can match it against lowercased output lines.
	 */
	private final static String noSpaceMessage = "No space left on device".toLowerCase();
	private static final String CHANNEL_ID = "com.galvolix.fmpegmediaconverter.CONVERT_CHANNEL_ID";

	private final IBinder binder = new LocalBinder();
	/**
	 * True once startForeground has succeeded in this run; until then each progress update
	 * rebuilds the whole notification.
	 */
	private boolean foregroundShown;
	/**
	 * Set by stopProcessing before it destroys the process, so the onExit that follows skips
	 * onProcessFinished's result reporting and the run is reported only as CANCEL.
	 */
	private boolean stopRequested;
	private Command command;
	private FFmpegLocator runner;
	private Thread worker;
	/**
	 * Static, so isRunning reflects the last run from any instance; START intents are ignored
	 * while this is false.
	 */
	private static boolean idle = true;
	/**
	 * Monitor that startProcessing waits on and that the worker or processCallback.onStart
	 * notifies.
	 */
	private final Object lock = new Object();
	private NotificationCompat.Builder notificationBuilder;
	private RemoteViews notificationViews;
	private int notifIconId;
	private String processTitle;
	/**
	 * Static and never cleared by the service, so listeners outlive any one instance until they
	 * unregister. Copy on write, since the worker iterates it while the main thread registers.
	 */
	private static List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
	private String outputPath;
	private Process process;
	/**
	 * Expected output length in milliseconds, the denominator for the progress percentage.
	 */
	private long durationMs;
	/**
	 * Static copy of the intent that started the latest run, returned by getLastIntent.
	 */
	private static Intent lastIntent;
	/**
	 * Set when any output line contains noSpaceMessage; an error exit then reports
	 * NO_LEFT_SPACE_ERROR instead of FAIL.
	 */
	private boolean noSpaceLeft = false;
	private TempFileCleaner cleaner;
	private Class<?> parentClass;
	private NotificationManager notificationManager;

	public static Intent createStopIntent(Context context)
	{
		Intent intent = new Intent(context, ConvertService.class);
		intent.setAction("com.galvolix.fmpegmediaconverter.STOP");
		return intent;
	}

	public static Intent createStartIntent(Context context, Bundle extraBundle)
	{
		Intent intent = new Intent(context, ConvertService.class);
		intent.setAction("com.galvolix.fmpegmediaconverter.START");
		if (extraBundle != null)
			intent.putExtras(extraBundle);

		return intent;
	}

	private void handleIntent(Intent intent)
	{
		String action = intent.getAction();
		if ("com.galvolix.fmpegmediaconverter.START".equals(action)) {

			// A START that arrives during a run is dropped without any listener callback.
			if (idle) {
				command = intent.getParcelableExtra("ARG_COMMAND");
				if (command == null) {
					for (ProgressListener listener : listeners) {
						if (listener != null)
							listener.onStateChanged(Result.FAIL);
					}

					stopSelf();
					return;
				}

				outputPath = intent.getStringExtra("ARG_OUT_PATH");
				// Defaults to 1 ms when absent, so almost any reported time exceeds it and
				// progress is clamped to 100.
				durationMs = intent.getLongExtra("ARG_OUT_DURATION", 1);
				parentClass = (Class<?>) intent.getSerializableExtra("ARG_PARENT_CLASS");
				processTitle = intent.getStringExtra("ARG_PROCESS_TITLE");
				notifIconId = intent.getIntExtra("ARG_NOTIF_ICON_ID", 0);

				if (TextUtils.isEmpty(processTitle))
					processTitle = getString(R.string.fmc_notif_ticker_processing);

				lastIntent = intent;
				// Reset per run so a disk-full message from an earlier run does not change this
				// run's result.
				noSpaceLeft = false;
				for (ProgressListener listener : listeners) {
					if (listener != null)
						listener.onLog(processTitle);
				}
				startProcessing();
			}

		} else if ("com.galvolix.fmpegmediaconverter.STOP".equals(action)) {
			stopProcessing();
		}
	}

	private void updateNotificationState(Result state, int progress)
	{
		// Synchronized on the service because both parseProgressLine on the output thread and the
		// finish and stop paths edit the same RemoteViews.
		synchronized (this) {

			if (notificationViews == null)
				notificationViews = new RemoteViews(getPackageName(), R.layout.fmc_notification_progress);

			if (state == Result.PROCESSING) {
				// Progress arriving after a finish or cancel has set idle is ignored, so it cannot
				// bring the progress notification back.
				if (!idle)
					showProgressNotification(progress);
			} else {
				stopForeground(true);
				foregroundShown = false;
				idle = true;
				showResultNotification(state);
			}
		}
	}

	public static void registerListener(Object listener)
	{
		// Compares by identity, so the same object is added only once; objects that do not
		// implement ProgressListener are ignored.
		if (listener instanceof ProgressListener && !isRegistered(listener))
			listeners.add((ProgressListener) listener);
	}

	private void parseProgressLine(String data)
	{
		synchronized (this) {

			if (data != null) {
				data = data.toLowerCase().trim();
				// Only ffmpeg's status lines start with frame= or size=; every other line only
				// feeds the log and the disk-space check.
				if (data.startsWith("frame=") || data.startsWith("size=")) {
					// The lookbehind takes the text after time=, e.g. " 00:01:30.50" from "size=
					// 512kb time=00:01:30.50 bitrate=...", which trims to "00:01:30.50".
					Pattern pattern = Pattern.compile("(?<=time=)[ ]*[\\d:.]*");
					Matcher matcher = pattern.matcher(data);
					if (matcher.find()) {
						String time = matcher.group().trim();
						double ms = parseTimeToMillis(time);
						if (ms < 0)
							return;

						// Example: 00:01:30.50 gives 90500 ms; with durationMs 181000 that is 50
						// percent. A duration of 0 makes any positive time Infinity, which the
						// next check clamps.
						double progress = (ms / durationMs) * 100;
						if (progress > 100) {
							progress = 100;
							// When clamped, listeners get the total duration as the time text
							// rather than a time past the end.
							time = MediaUtils.formatLocalTime("HH:mm:ss.SS", durationMs);
						}
						if (progress < 0)
							return;

						updateNotificationState(Result.PROCESSING, (int) progress);
						for (ProgressListener listener : listeners) {
							if (listener != null)
								listener.onProgress(time, (int) progress, durationMs);
						}
					}
				}
			}
		}
	}

	private void onProcessFinished(boolean isError)
	{
		// stopRequested is read again after the destroy and after the join because stopProcessing
		// can set it on the main thread meanwhile; once set, the cancel path owns the
		// notification, output file and listeners.
		if (!stopRequested) {
			if (isError && process != null)
				process.destroy();

			if (!stopRequested) {
				try {
					// Gives the worker up to 200 ms to end before the result is posted.
					worker.join(200);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!stopRequested) {
					idle = true;

					if (isError) {
						updateNotificationState(Result.FAIL, -1);
						// A failed run leaves a partial file, so it is deleted; a successful one
						// is handed to MediaStore instead.
						DisplayUtils.deleteFile(outputPath);
					} else {
						updateNotificationState(Result.SUCCESS, -1);
						MediaUtils.notifyMediaStore(this, outputPath);
					}

					cleanUp();
					for (ProgressListener listener : listeners) {
						if (listener != null) {
							if (isError)
								listener.onStateChanged(noSpaceLeft ?
										Result.NO_LEFT_SPACE_ERROR : Result.FAIL);
							else
								listener.onOutputReady(outputPath);
						}
					}

					stopSelf();
				}
			}
		}
	}

	public static boolean isRunning()
	{
		return !idle;
	}

	private double parseTimeToMillis(String time)
	{
		if (time == null)
			time = "";

		// Needs at least hours, minutes and seconds; "01:02:03.5" gives 3600 + 120 + 3.5 = 3723.5
		// s, so 3723500 ms. Parts after the third are ignored.
		String[] timeParts = time.split(":");
		if (timeParts.length >= 3) {

			try {
				double hours, minutes, seconds;
				hours = Double.parseDouble(timeParts[0]) * 60 * 60;
				minutes = Double.parseDouble(timeParts[1]) * 60;
				seconds = Double.parseDouble(timeParts[2]);

				seconds = hours + minutes + seconds;
				seconds = seconds * 1000;
				return seconds;

			} catch (NumberFormatException e) {
				return -1;
			}
		}
		// Fewer than three parts, including the empty string used for null, yields -1, which the
		// caller treats as no progress.
		return -1;
	}

	public static Intent getLastIntent()
	{
		return lastIntent;
	}

	public static void unregisterListener(Object listener)
	{
		// A CopyOnWriteArrayList iterator walks a snapshot, so calling listeners.remove inside the
		// loop is allowed; the iterator's own remove is not supported by that list.
		for (Iterator<ProgressListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
			ProgressListener contained = iterator.next();
			if (contained == listener) {
				listeners.remove(contained);
				Logger.log("Unregister::", "removed");
			}
		}

		Logger.log("Unregister::", "finished: " + listeners.size());
	}

	public static boolean isRegistered(Object listener)
	{
		for (ProgressListener containedListener : listeners) {
			if (containedListener == listener)
				return true;
		}
		return false;
	}

	public interface ProgressListener
	{
		void onLog(String data);

		void onProgress(String time, int percent, long totalDurationMs);

		void onOutputReady(String outputPath);

		void onStateChanged(Result state);
	}

	public enum Result
	{
		SUCCESS, FAIL, NO_LEFT_SPACE_ERROR, CANCEL, PROCESSING
	}

	public class LocalBinder extends Binder
	{

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means binding to this service yields no binder; clients use intents and
		// the static listener methods.
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Ends a running conversion as a cancel when the system destroys the service; when idle,
		// stopProcessing only sets stopRequested and returns.
		stopProcessing();
	}

	/**
	 * <b>Must be Called from main thread only
	 */
	private void startProcessing()
	{
		synchronized (lock) {

			// Needs outputPath set by handleIntent; the folders above the output file are created
			// before ffmpeg tries to write there.
			ensureOutputDirectory();
			worker = new Thread(processRunnable);
			worker.start();

			try {
				// Released by processCallback.onStart or by the worker's failure paths, when the runner
				// cannot be created or throws before starting.
				lock.wait();
			} catch (InterruptedException ignored) {

			}
			// Runs after the worker wakes this thread, whether the process started or failed to
			// start.
			idle = false;
			stopRequested = false;
		}
	}

	private void initCleaner()
	{
		if (cleaner == null) {
			cleaner = new TempFileCleaner(this);
		}
	}

	private void stopProcessing()
	{
		// Set first so an onExit caused by the destroy below returns early in onProcessFinished.
		stopRequested = true;
		if (idle)
			return;

		if (process != null)
			process.destroy();

		// idle is checked again after each step because the finish path may have completed the run
		// meanwhile, and then the run must not also be reported as a cancel.
		if (idle)
			return;

		if (worker != null) {
			worker.interrupt();
			try {
				// Up to 200 ms for the worker to react to the interrupt.
				worker.join(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (idle)
			return;

		worker = null;
		process = null;
		DisplayUtils.deleteFile(outputPath);
		updateNotificationState(Result.CANCEL, -1);
		idle = true;
		for (ProgressListener listener : listeners) {
			if (listener != null)
				listener.onStateChanged(Result.CANCEL);
		}

		stopSelf();
	}

	private void cleanUp()
	{
		initCleaner();
		// Turns on the cache, temp and output categories before clean and cleanAll run.
		cleaner.setCacheEnabled(true);
		cleaner.setTempEnabled(true);
		cleaner.setOutputEnabled(true);
		cleaner.clean();
		cleaner.cleanAll();
	}

	private void ensureOutputDirectory()
	{
		String pathLocal = outputPath;
		// Drops the file name, so "/sdcard/out/a.mp4" becomes "/sdcard/out".
		int lastSlash = pathLocal.lastIndexOf("/");
		if (lastSlash != -1)
			pathLocal = pathLocal.substring(0, lastSlash);

		if (!TextUtils.isEmpty(pathLocal)) {
			File outputDir = new File(pathLocal);
			if (!outputDir.exists()) {
				boolean created = outputDir.mkdirs();
				Logger.log("Create dir::", created + "");
			}
		}
	}

	Runnable processRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The runner is fetched once per service instance and reused by later runs.
			if (runner == null) {
				try {
					runner = FFmpegLocator.getInstance(ConvertService.this);

				} catch (Throwable e) {
					synchronized (lock) {
						try {
							// Without this notify, startProcessing would wait forever, since
							// onStart never runs when the runner cannot be obtained.
							lock.notifyAll();

						} catch (IllegalMonitorStateException ignored) {

						}
					}

					onProcessFinished(true);
					return;
				}
			}

			try {
				runner.runCommandChain(new CommandList.CommandBuilder(command.getArguments()).build(), processCallback);

			} catch (Throwable e) {
				// Wakes startProcessing when the runner throws before the process starts.
				synchronized (lock) {
					lock.notifyAll();
				}

				onProcessFinished(true);
			}
		}
	};

	private ShellListener processCallback = new ShellListener()
	{
		@Override
		public void onStart(Process processInstance)
		{
			// Kept so stopProcessing and onProcessFinished can destroy the process.
			process = processInstance;
			try {
				synchronized (lock) {
					lock.notifyAll();
				}
			} catch (IllegalMonitorStateException ignored) {

			}
		}

		@Override
		public void onOutput(String data)
		{
			// Blank lines are skipped before logging or parsing.
			if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(data.trim())) {
				Logger.log("Shell::", data);
				String lowerCase = data.toLowerCase();
				if (lowerCase.contains(noSpaceMessage))
					noSpaceLeft = true;

				parseProgressLine(data);
			}
		}

		@Override
		public void onExit(int status)
		{
			// Any nonzero exit status counts as a failure.
			onProcessFinished(status != 0);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Android 8 posts no notification without a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.fmc_notif_channel), NotificationManager.IMPORTANCE_LOW));
		}

		if (intent != null)
			handleIntent(intent);

		// START_NOT_STICKY: if the system kills the process, the service is not recreated, so a
		// lost run is not restarted.
		return START_NOT_STICKY;
	}

	public void showProgressNotification(int progress)
	{
		// Built once per run; later progress updates only move its bar.
		if (foregroundShown && notificationBuilder != null) {
			// Later updates reuse the same RemoteViews and id 1, replacing the shown notification
			// with the new bar value.
			notificationViews.setProgressBar(R.id.progress_bar, 100, progress, false);
			notificationManager.notify(1, notificationBuilder.build());
			return;
		}

		notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setContent(notificationViews)
				.setSmallIcon(notifIconId);

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(this, ConverterActivity.class);
		notifyIntent.putExtra("fromNotification", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(ConverterActivity.class);
		stackBuilder.addNextIntent(notifyIntent);

		// Tapping opens ConverterActivity with fromNotification set, on a back stack built from
		// its parents.
		PendingIntent pendingContentInt = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notificationViews.setViewVisibility(R.id.progress_content, View.VISIBLE);
		notificationViews.setViewVisibility(R.id.finishing_content, View.INVISIBLE);
		notificationViews.setProgressBar(R.id.progress_bar, 100, progress, false);
		notificationBuilder.setContentIntent(pendingContentInt);
		notificationBuilder.setTicker(processTitle);
		notificationViews.setTextViewText(R.id.title, processTitle);
		notificationViews.setTextViewText(R.id.summary, getString(R.string.fmc_notif_summary_progress));

		try {
			// If startForeground throws, the error is swallowed and foregroundShown stays false,
			// so the next progress update tries again from the start.
			startForeground(1, notificationBuilder.build());
			foregroundShown = true;

		} catch (Throwable ignored) {
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
		if (notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// While a run is active its notification is kept; once idle, every notification of the app
		// is cleared.
		if (idle)
			notificationManager.cancelAll();
	}

	public void showResultNotification(Result result)
	{
		try {
			// A new builder around the same RemoteViews, which now shows the finishing layout
			// instead of the progress bar.
			notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setContent(notificationViews)
					.setSmallIcon(notifIconId);
			// Creates an Intent for the Activity
			Intent targetIntent = new Intent(this, parentClass);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(parentClass);
			stackBuilder.addNextIntent(targetIntent);

			PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			PendingIntent contentIntentOnSuccess = PendingIntent.getActivity(this, 0,
					MediaUtils.createViewIntent(this, outputPath), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			notificationViews.setViewVisibility(R.id.progress_content, View.INVISIBLE);
			notificationViews.setViewVisibility(R.id.finishing_content, View.VISIBLE);

			switch (result) {
				case SUCCESS:
					notificationBuilder.setTicker(getString(R.string.fmc_notif_ticker_completed));
					notificationViews.setTextViewText(R.id.title, getString(R.string.fmc_convert_process_completed));
					notificationViews.setTextViewText(R.id.summary, getString(R.string.fmc_notif_summary_click_to_play));
					// On success a tap opens the output file through MediaUtils' view intent, and
					// only once, per FLAG_ONE_SHOT; cancel and failure open the parentClass
					// screen.
					notificationBuilder.setContentIntent(contentIntentOnSuccess);
					break;
				case CANCEL:
					notificationBuilder.setTicker(getString(R.string.fmc_notif_ticker_canceled));
					notificationViews.setTextViewText(R.id.title, getString(R.string.fmc_notif_title_canceled));
					notificationViews.setTextViewText(R.id.summary, getString(R.string.fmc_notif_summary_click_here));
					notificationBuilder.setContentIntent(contentIntent);
					break;
				case FAIL:
					notificationBuilder.setTicker(getString(R.string.fmc_notif_ticker_failed));
					notificationViews.setTextViewText(R.id.title, getString(R.string.fmc_notif_title_failed));
					notificationViews.setTextViewText(R.id.summary, getString(R.string.fmc_notif_summary_click_here));
					notificationBuilder.setContentIntent(contentIntent);
					break;
			}

			notificationBuilder.setAutoCancel(true);
			// Uses id 1 again, so the result replaces the progress notification that
			// stopForeground just removed.
			notificationManager.notify(1, notificationBuilder.build());
		} catch (Throwable ignored) {
		}
	}
}
