package com.galvolix.fmpegmediaconverter.ffmpeg.archextractor;

import android.os.Build;

/**
 * The device's CPU type, for picking the ffmpeg build.
 */
public final class NativeLoader {

    private NativeLoader() {
    }

    /** The preferred ABI, e.g. "arm64-v8a". */
    public static String getCPUABI() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first supported ABI is the preferred one. Null when none is listed.
        return abis != null && abis.length > 0 ? abis[0] : null;
    }
}
