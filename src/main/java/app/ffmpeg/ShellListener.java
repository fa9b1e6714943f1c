package app.ffmpeg;

/**
 * Callbacks run in order: onOutput with the command, onStart, stderr lines, then onExit.
 */
public abstract class ShellListener {

    /**
     * Receives the command line and the lines of the process error stream.
     * Also called from the stderr reader thread, so don't block here.
     */
    public void onOutput(String o) {}

    public void onStart(Process process ){
    }
    public void onExit(int exitCode) {}

}
