/*
 * Finds the current process name by reading /proc/<pid>/cmdline, and keeps both the pid and the
 * name in static fields so later calls skip the file.
 */
package app.util;

import android.os.StrictMode;

import androidx.core.util.Preconditions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Reads the name of the current process. */
public abstract class ProcessNameUtils {

  /** The pid of this process. */
  private static int cachedPid = 0;

  /** The process name. */
  private static String cachedProcessName = null;

  public static String getProcessName() {
    // A failed read leaves the name null, so the next call reads the file again. The pid stays
    // cached.
    if ((cachedProcessName == null)) {

      int pid = cachedPid;
      if ((pid == 0)) {

        cachedPid = android.os.Process.myPid();
        pid = cachedPid;
      }

      String processName = null;
      if ((pid > 0)) {

        BufferedReader statReader = null;

        try {

          StringBuilder sb = new StringBuilder(25);
          sb.append("/proc/").append(pid).append("/cmdline");
          String statFile = sb.toString();

          // Disk reads are permitted only while the file is opened. The saved policy is restored
          // in finally even if opening throws.
          StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
          try {

            statReader = new BufferedReader(new FileReader(statFile));
          } finally {

            StrictMode.setThreadPolicy(savedPolicy);
          }

          String processNameWithTrailingInfo = statReader.readLine();
          // An empty file makes readLine return null, and checkNotNull then throws
          // NullPointerException, which the IOException catch does not handle.
          Preconditions.checkNotNull(processNameWithTrailingInfo);
          // trim removes leading and trailing characters up to U+0020, including NUL bytes.
          processName = processNameWithTrailingInfo.trim();
        } catch (IOException e) {
          // The name stays unknown.
        } finally {

          IoUtils.closeQuietly(statReader);
        }
      }

      cachedProcessName = processName;
    }

    return cachedProcessName;
  }

}
