/*
 * Finds the ffmpeg native library shipped with the app, makes it executable and stores its path in
 * shared preferences, then runs ffmpeg commands as a child process. getInstance keeps one shared
 * locator and rebuilds it when the cached path is empty or the file no longer exists.
 * runCommandChain puts the stored path and a -y argument in front of a command. runProcess then
 * starts it, passes stderr lines to a ShellListener from a reader thread, and blocks until both
 * finish. fillClipInfo uses this path with a ClipInfoParser to read a clip's duration, stream
 * details and rotation.
 */
package app.ffmpeg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import logging.Logger;

import com.galvolix.fmpegmediaconverter.ffmpeg.archextractor.NativeLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class FFmpegLocator {

    /**
     * detectAbi tries these prefixes in this order, so a value starting with armeabi-v7a matches
     * before arm64 is tried.
     */
    private static final List SUPPORTED_ABIS = Arrays.asList("armeabi-v7a", "arm64");
    private static FFmpegLocator instance;

    /**
     * The application context is kept instead of the caller's, so the locator does not hold on to
     * an activity.
     */
    private Context context;
    /**
     * Private preferences file named after the package. Its NATIVE_PATH entry is the path
     * runCommandChain actually executes.
     */
    private SharedPreferences prefs;
    /**
     * Set once by prepareBinary in the constructor. It is null when no library was found.
     */
    private String binaryPath;

    private FFmpegLocator(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // The library search and chmod run during construction, so building a locator does
        // file-system work and starts a short process.
        cacheBinaryPath(this.context);
    }

    private void cacheBinaryPath(Context context) {
        this.binaryPath = prepareBinary(context);
    }

    public static FFmpegLocator getInstance(Context context) {

        // While the path stays empty or the file is missing, each call builds a new locator and
        // searches again.
        if (instance == null || TextUtils.isEmpty(instance.getBinaryPath()) ||
                !new File(instance.getBinaryPath()).exists()) {
            instance = new FFmpegLocator(context);
        }
        return instance;
    }

    private int executeCommands(List cmds, ShellListener shellListener) {
        return runProcess(cmds, shellListener);
    }


    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static String detectAbi() {
        // May be null. It is then treated as an empty string, which matches no prefix and falls
        // through to Build.CPU_ABI.
        String abi = NativeLoader.getCPUABI();

        abi = abi == null ? "" : abi;
        for (Iterator i = SUPPORTED_ABIS.iterator(); i.hasNext(); ) {
            String tmp = (String) i.next();
            // Prefix match: for example "arm64-v8a" starts with "arm64" and returns "arm64". The
            // pre-Lollipop downgrade below applies only when the value is exactly arm64.
            if (abi.trim().startsWith(tmp)) {
                if ("arm64".equals(abi) && !isLollipopOrLater())
                    return "armeabi-v7a";
                return tmp;
            }
        }

        // Falls back to the build's primary ABI. 64-bit ARM maps to arm64 only from Lollipop on,
        // and any other value ends as armeabi-v7a.
        String cpuAbi = Build.CPU_ABI;
        if (cpuAbi != null) {
            if (cpuAbi.toLowerCase().equals("arm64-v8a"))
                return isLollipopOrLater() ? "arm64" : "armeabi-v7a";
            if (cpuAbi.toLowerCase().contains("armeabi"))
                return "armeabi-v7a";
        }
        return "armeabi-v7a";
    }

    public static File findNativeLibrary(Context context) {
        File ret = null;
        Context applicationContext = context.getApplicationContext();
        ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        String dataDir = applicationInfo.dataDir;
        String sourceDir = applicationInfo.sourceDir;
        // Search order: the native library dir, the hidden root dir (arm64 before arm),
        // dataDir/lib, the parent of filesDir plus lib, then a path inside the APK. The first file
        // that exists wins.
        if (!TextUtils.isEmpty(nativeLibraryDir)) {
            ret = new File(nativeLibraryDir, "libffmpeg.so");
            if (ret.exists())
                return ret;
        }
        // nativeLibraryRootDir is a hidden field, read it via reflection
        try {
            Field field = ApplicationInfo.class.getField("nativeLibraryRootDir");
            String rootDir = (String) field.get(applicationInfo);
            File arm64Dir = new File(rootDir, "arm64");
            File armDir = new File(rootDir, "arm");
            File arm64Library = new File(arm64Dir, "libffmpeg.so");
            if (arm64Library.exists()) {
                return arm64Library;
            }
            ret = new File(armDir, "libffmpeg.so");
            if (ret.exists())
                return ret;

        } catch (IllegalAccessException | NoSuchFieldException | NullPointerException e) {
        }

        //Search in application data dir
        if (!TextUtils.isEmpty(dataDir)) {
            ret = new File(dataDir, "lib/" + "libffmpeg.so");
            if (ret.exists()) {
                return ret;
            }
        }

        File filesDir = applicationContext.getFilesDir();
        if (filesDir != null) {
            // The parent of filesDir is the app data directory, which gives a second route to the
            // same lib folder when dataDir is empty.
            File parentFile = filesDir.getParentFile();
            if (parentFile != null) {
                ret = new File(parentFile, "lib/" + "libffmpeg.so");
                if (ret.exists())
                    return ret;
            }
        }

        // Path of the library inside the APK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(sourceDir)) {
            // The trailing slash is dropped so the result reads like
            // base.apk!/lib/arm64-v8a/libffmpeg.so.
            if (sourceDir.endsWith("/"))
                sourceDir = sourceDir.substring(0, sourceDir.length() - 1);
            // The "!" separator names an entry inside the APK file. This File is returned without
            // an exists() check.
            String apkRoot = sourceDir + "!" + File.separator;
            String abi = detectAbi();
            // detectAbi only reports armeabi-v7a or arm64, and arm64 is spelled with its APK
            // folder name arm64-v8a.
            if (!"armeabi-v7a".equals(abi)) {
                abi = "arm64-v8a";
            }
            return new File(apkRoot, "lib/" + abi + "/" + "libffmpeg.so");
        }

        // Reached only when every lookup failed and the APK path was not built: before Android M,
        // or with an empty sourceDir.
        return null;
    }

    private String prepareBinary(Context context) {

        final SharedPreferences.Editor edit = prefs.edit();


        // Path saved by an earlier run. It is used only when the current search finds nothing.
        String libraryPath = prefs.getString("NATIVE_PATH", "");

        File executablePath = findNativeLibrary(context);

        if (executablePath == null) {
            // The stored path is reused only if it ends with the library name. It is not checked
            // for existence here.
            if (libraryPath.endsWith("libffmpeg.so")) {
                executablePath = new File(libraryPath);
            } else
                return null;
        }

        try {
            // Grants read and execute to everyone so the library file can be started as a program.
            // waitFor lets the mode change finish before the path is used, and any failure is
            // ignored.
            Runtime.getRuntime().exec("chmod 555 " + executablePath.toString()).waitFor();
        } catch (InterruptedException | IOException ignored) {
        }

        // commit writes synchronously, so runCommandChain, which reads NATIVE_PATH rather than
        // binaryPath, sees the new value at once.
        edit.putString("NATIVE_PATH", executablePath.getAbsolutePath()).commit();

        return executablePath.getAbsolutePath();

    }

    /**
     * SneakyThrows lets the IOException from ProcessBuilder.start escape without a throws clause.
     */
    @SneakyThrows
    private int runProcess(List cmds, ShellListener shellListener) {

        // Returned unchanged when waitFor is interrupted, since no real exit code was obtained.
        final int SHELL_NORESULT = 1;

        if ((cmds == null) || (cmds.isEmpty())) {
            throw new IllegalArgumentException("cmds list is empty");
        }

        int rv = SHELL_NORESULT;

        String[] shellCmd = new String[cmds.size()];

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cmds.size(); i++) {
            // Formatting with %s gives each element's string form. A null argument becomes the
            // text "null".
            shellCmd[i] = (String.format(Locale.US, "%s", cmds.get(i)));

            sb.append(shellCmd[i]);
            sb.append(' ');

        }

        // Upper-cased command text. It is passed, with a trailing *, as the reader thread's name.
        String cmdname = sb.toString().toUpperCase(Locale.ENGLISH);

        ProcessBuilder pb = new ProcessBuilder(shellCmd);

        if (shellListener != null) {
            // The listener's first callback is the full command line, with a trailing space, sent
            // before the process starts.
            shellListener.onOutput(sb.toString());
        }

        Process proc = pb.start();

        if (shellListener != null) {
            shellListener.onStart(proc);
        }

        // consume stderr from the process
        Thread observer = new ErrorStreamThread(cmdname + "*", proc.getErrorStream(), shellListener);

        // The reader starts after onStart, so stderr lines arrive only after the listener has the
        // Process.
        observer.start();

        try {
            Logger.log("Shell::", "Wait for Process");
            // Blocks the calling thread for the whole ffmpeg run.
            rv = (proc.waitFor());
            Logger.log("Shell::", "Process finished");
        } catch (InterruptedException e) {
            try {
                observer.interrupt();
            } catch (Throwable t) {

            }
            // The interrupted run is abandoned, so its process is killed rather than left running.
            proc.destroy();

            Logger.log("Shell::", "Processed Interrupted: " + e.getMessage());
        }

        try {
            final long start = System.currentTimeMillis();
            Logger.log("Shell::", "Wait for shellObserver: " + start);
            // Waits until the stderr reader has drained the last lines, so every line reaches the
            // listener before onExit is called.
            observer.join();
            Logger.log("Shell::", "shellObserver is Dead: " + System.currentTimeMillis() + ":" + (start + 200));
        } catch (InterruptedException e) {
            Logger.log("Shell::", "Failed Wait for shellObserver");
        }

        Logger.log("Shell::", "Result code: " + rv);
        // Closes the pipes the process still holds open (stdin and stdout).
        proc.destroy();

        // onExit comes last, after the reader has finished. It receives 1 when the wait was
        // interrupted.
        if (shellListener != null) {
            shellListener.onExit(rv);
        }

        return rv;
    }

    public String getBinaryPath() {
        return binaryPath;
    }

    public ClipInfo fillClipInfo(ClipInfo clipInfo) {

        CommandList.CommandBuilder cmdBuilder = new CommandList.CommandBuilder();

        // "-i" is kept as given because it already starts with a dash, giving the arguments -i
        // /absolute/path.
        cmdBuilder.addOption("-i", new File(clipInfo.path).getAbsolutePath());


        //run ffmpeg -i command
        runCommandChain(cmdBuilder.build(), new ClipInfoParser(clipInfo));

        // The run is synchronous and the parser fills this same object during it, so the object is
        // complete on return. Fields whose lines never appear stay null.
        return clipInfo;
    }

    /**
     * Run command chain.
     * The path to the library and the "-y" option are added automatically if missing.
     *
     * @return the process exit code, or -1 if the library path is not set
     */
    public int runCommandChain(CommandList commands, ShellListener shellListener) {

        if (commands == null) {
            throw new IllegalArgumentException("command is null");
        }

        // This is the command's own list, so the edits below change the caller's CommandList. A
        // second run finds the path already first and -y present, and adds nothing.
        final List commandChain = commands.getArgs();
        if (commandChain == null || commandChain.isEmpty()) {
            throw new IllegalArgumentException("commandChain is null");
        }

        // Reads the stored path rather than binaryPath, so the value written by prepareBinary is
        // what runs.
        String nativePath = prefs.getString("NATIVE_PATH", "");

        // A leading "./ffmpeg" is removed even when the method then returns -1.
        if (commandChain.get(0).equals("./ffmpeg")) {
            commandChain.remove(0);
        }

        if (TextUtils.isEmpty(nativePath)) {
            return -1;
        }

        // Example: [-i, /sdcard/a.mp4] becomes [path, -y, -i, /sdcard/a.mp4].
        if (!nativePath.equals(commandChain.get(0))) {
            commandChain.add(0, nativePath);
        }

        // -y goes right after the binary path. contains checks the whole list, so a -y anywhere
        // means none is added.
        if (!commandChain.contains("-y")) {
            commandChain.add(1, "-y");
        }
        return executeCommands(commandChain, shellListener);
    }

    /**
     * Listener used by fillClipInfo. It scans each stderr line and writes what it recognises into
     * one ClipInfo.
     */
    private class ClipInfoParser extends ShellListener {

        private ClipInfo clipInfo;
        private int exitCode;

        public ClipInfoParser(ClipInfo clipInfo) {
            this.clipInfo = clipInfo;
        }

        /**
         * Needs at least three colon-separated parts. Example: "01:02:03.5" gives 3600 + 120 + 3.5
         * = 3723.5 s, returned as 3723500 ms. Fewer parts or a non-number give -1.
         */
        private double parseDuration(String durationStr) {

            String[] durationParts = (durationStr == null ? "" : durationStr).split(":");
            if (durationParts.length < 3)
                return -1;

            double d = -1;
            try {
                d = 0;
                d += Double.parseDouble(durationParts[0]) * 60 * 60; //hour
                d += Double.parseDouble(durationParts[1]) * 60; //minute
                d += Double.parseDouble(durationParts[2]); //second
                d *= 1000; //millisecond
            } catch (NumberFormatException e) {
                return -1;
            }

            return d;
        }

        private String parseVideoInfo(String streamInfo) {

            String result = null;

            // Returns null for lines without a video: marker. Otherwise it returns four
            // comma-joined fields: codec, resolution, bitrate and fps.
            if (TextUtils.isEmpty(streamInfo) || !streamInfo.contains("video:") || streamInfo.length() < 6)
                return result;

            streamInfo = streamInfo.substring(streamInfo.indexOf("video:") + 6);

            final StringBuilder sb = new StringBuilder();

            streamInfo = streamInfo.trim();

            //parse codec
            sb.append(streamInfo.split(",")[0].trim().split(" ")[0].trim());

            sb.append(',');

            //parse resolution
            Matcher m = Pattern.compile("(\\b[^0]\\d+x[^0]\\d+\\b)", Pattern.MULTILINE).matcher(streamInfo);
            // When a pattern finds nothing, append gets a null String and writes the text "null".
            // That text becomes the field value after split.
            sb.append(m.find() ? m.group(0).trim() : null);

            sb.append(',');

            //parse bitrate
            m = Pattern.compile("[ ]*[\\d.]*[ ]*(kb\\/s)", Pattern.MULTILINE).matcher(streamInfo);
            sb.append(m.find() ? m.group(0).toLowerCase().trim() : null);

            sb.append(',');

            //parse fps
            m = Pattern.compile("([ ]*[\\d.]*[ ]*)(fps)", Pattern.MULTILINE).matcher(streamInfo);
            sb.append(m.find() ? m.group(0).toLowerCase().trim() : null);

            result = sb.toString();

            return result;
        }

        private String parseAudioInfo(String streamInfo) {

            String result = null;

            // Same approach as parseVideoInfo, giving codec, sample rate, channels and bitrate in
            // that order.
            if (TextUtils.isEmpty(streamInfo) || !streamInfo.contains("audio:") || streamInfo.length() < 6)
                return result;

            streamInfo = streamInfo.trim();
            streamInfo = streamInfo.substring(streamInfo.indexOf("audio:") + 6);

            final StringBuilder sb = new StringBuilder();

            streamInfo = streamInfo.trim();

            //parse codec
            sb.append(streamInfo.split(",")[0].trim().split(" ")[0].trim());
            sb.append(',');

            //parse sample rate
            Matcher m = Pattern.compile("([ ]*[\\d.]*[ ]*)(hz)", Pattern.MULTILINE).matcher(streamInfo);
            // Sample rate is matched on lowercase hz, which works because onOutput lowercases
            // every line first.
            sb.append(m.find() ? m.group(0).trim() : null);

            sb.append(',');

            //parse channels (mono or stereo?)
            sb.append(streamInfo.toLowerCase().contains("stereo") ? "stereo" : "mono");

            sb.append(',');

            //parse bitrate
            m = Pattern.compile("([ ]*[\\d.]*[ ]*)(kb\\/s)", Pattern.MULTILINE).matcher(streamInfo);
            sb.append(m.find() ? m.group(0).toLowerCase().trim() : null);

            result = sb.toString();

            return result;
        }

        private String extractDuration(String durationInfo) {
            // Example: "Duration: 00:01:30.00, start: 0.000" is lowercased and yields
            // "00:01:30.00", which parseDuration turns into 90000 ms.
            durationInfo = durationInfo.toLowerCase().trim();
            String duration = null;

            if (TextUtils.isEmpty(durationInfo) || !durationInfo.contains("duration:"))
                return duration;

            // The lookbehind starts the match just after duration:. It then takes spaces, digits,
            // colons and dots up to the comma.
            Matcher m = Pattern.compile("(?<=duration:)[ ]*[\\d:.]*", Pattern.MULTILINE).matcher(durationInfo);

            if (m.find()) {
                duration = m.group(0).replace("duration:", "").trim();
            }

            return duration;
        }

        @Override
        public void onOutput(String output) {

            Logger.log("Shell::ClipInfo::", output);

            output = output == null ? "" : output;
            // Every stored field therefore ends up lowercase.
            output = output.toLowerCase().trim();


            Matcher m;

            // The three branches are exclusive and checked in this order, so a line holding
            // duration: is never read for stream details.
            if (output.contains("duration:")) {
                String duration = extractDuration(output);

                clipInfo.duration = duration;
                // The cast drops fractional milliseconds. A -1 from parseDuration stays -1.
                clipInfo.durationMs = (long) parseDuration(duration);
                Logger.log("Shell::VideoInfo::duration: ", duration + ", " + clipInfo.durationMs);

            } else if (output.contains(": video:")) {
                //video stream info
                String videoInfo = parseVideoInfo(output);
                Logger.log("Shell::VideoInfo: ", videoInfo);
                if (videoInfo != null) {
                    String[] videoInfoParts = videoInfo.split(",");
                    clipInfo.videoCodec = videoInfoParts[0];
                    clipInfo.videoResolution = videoInfoParts[1];
                    clipInfo.videoBitrate = videoInfoParts[2];
                    clipInfo.videoFps = videoInfoParts[3];
                }

            } else if (output.contains(": audio:")) {
                //audio stream info
                String audioInfo = parseAudioInfo(output);
                Logger.log("Shell::AudioInfo: ", audioInfo);
                if (audioInfo != null) {
                    String[] audioInfoParts = audioInfo.split(",");
                    clipInfo.audioCodec = audioInfoParts[0];
                    clipInfo.audioSampleRate = audioInfoParts[1];
                    clipInfo.audioChannels = audioInfoParts[2];
                    clipInfo.audioBitrate = audioInfoParts[3];
                }
            }

            //looking for video rotation angle
            m = Pattern.compile("rotate[ ]*:[ ]*[\\d+-]*", Pattern.MULTILINE).matcher(output);
            if (m.find()) {
                String[] rotParts = m.group(0).replaceAll(" ", "").trim().split(":");
                if (rotParts.length >= 2) {
                    clipInfo.rotation = rotParts[1].trim();
                    Logger.log("Shell::VideoInfo::rotate: ", clipInfo.rotation);
                }
            }

        }

        @Override
        public void onStart(Process process) {
            super.onStart(process);
        }

        @Override
        public void onExit(int exitCode) {
            this.exitCode = exitCode;
        }
    }

    /**
     * Links the stderr reader to the shell listener. Because this class implements LineListener,
     * the StreamReaderThread constructor picks it up as its own line listener.
     */
    private class ErrorStreamThread extends StreamReaderThread implements StreamReaderThread.LineListener {

        private ShellListener shellListener;

        ErrorStreamThread(String name, InputStream is, ShellListener shellListener) {
            super(name, is);
            this.shellListener = shellListener;
        }

        @Override
        public void onLine(String line) {
            if (shellListener != null) {
                // Runs on the reader thread, not on the thread waiting in runProcess.
                shellListener.onOutput(line);
            }

        }
    }


}
