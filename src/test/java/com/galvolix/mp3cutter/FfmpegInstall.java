package com.galvolix.mp3cutter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import app.ffmpeg.FFmpegLocator;

/**
 * Plays the installer's part for the app's ffmpeg: copies stubs/libffmpeg.so (which hands over to
 * Debian's /usr/bin/ffmpeg) into the app's native library folder, as Android unpacks the APK's
 * lib/&lt;abi&gt;/libffmpeg.so there.
 */
public final class FfmpegInstall {

    /**
     * Only static helpers; never instantiated.
     */
    private FfmpegInstall() {
    }

    /**
     * Call before the app's first ffmpeg lookup in each test, since it also resets static state
     * that a previous test may have left behind.
     */
    public static void install(Context context) throws IOException, ReflectiveOperationException {
        ApplicationInfo info = context.getApplicationContext().getApplicationInfo();
        File libDir = new File(info.dataDir, "lib");
        libDir.mkdirs();
        // REPLACE_EXISTING lets a later test in the same run install again instead of failing
        // because the file already exists.
        Files.copy(new File("stubs/libffmpeg.so").toPath(), new File(libDir, "libffmpeg.so").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        info.nativeLibraryDir = libDir.getPath();
        // the locator is a process-wide singleton; each test is a fresh install
        Field instance = FFmpegLocator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the field null, the next use builds a new locator against the folder set above.
        instance.set(null, null);
        // the click debounce gates are static too: a click in an earlier test may have left one closed
        open(app.media.DebouncedClickListener.class.getDeclaredField("enabled"));
        open(app.media2.DebouncedClickListener.class.getDeclaredField("clickEnabled"));
        // so is the file provider's table of shared folders, which points into an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void open(Field gate) throws IllegalAccessException {
        gate.setAccessible(true);
        // True leaves the gate open, so the test's first click goes through.
        gate.set(null, true);
    }

    /** Makes a test input with Debian's ffmpeg, e.g. make(out, "-f", "lavfi", "-i", "sine=d=2"). */
    public static File make(File out, String... args) throws IOException, InterruptedException {
        // "-y" overwrites an output left by an earlier run, and "-v error" keeps the log to
        // errors. The output path goes last, after the caller's arguments.
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        // The out path must have a parent folder; a bare file name has none, and this line then
        // throws NullPointerException.
        out.getParentFile().mkdirs();
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + cmd);
        }
        return out;
    }

    /** Runs the main looper (advancing its clock) until the condition holds; 60 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds take 60 s of real sleep and move the looper clock on by 300 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 3000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // idleFor only moves the looper's clock, so the sleep gives ffmpeg and background
            // threads real time.
            Thread.sleep(20);
        }
    }
}
