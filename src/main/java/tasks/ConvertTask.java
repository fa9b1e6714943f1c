/*
 * Describes one ffmpeg run as a mutable record that can be cloned and passed between components as
 * a Parcelable. create and the package-level init fill in commands, output path and duration, and
 * derive displayName from the output's file name. The Parcel constructor and writeToParcel must
 * read and write the fields in the same order, with status stored as its enum name. Subclasses
 * reuse init and write their own fields after the base ones.
 */
package tasks;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.ffmpeg.CommandList;

/**
 * One ffmpeg run of a batch: its arguments, output file, length and state. The service gives it a
 * processId when it is queued; screens cancel and update rows by that id.
 */
public class ConvertTask implements Parcelable, Cloneable {

    public enum TaskStatus {PENDING, RUNNING, SUCCESS, FAIL, CANCEL, NO_LEFT_SPACE_ERROR}

    public String processId;
    /** Length of the output in ms, from the probe; the service drops tasks without one. */
    public int durationMs;
    public int progressMs;
    /** The last argument of commands. */
    public String outputPath;
    public String displayName;
    public String message;
    public CommandList commands;
    public TaskStatus status = TaskStatus.PENDING;

    protected ConvertTask() {
    }

    public static ConvertTask create(CommandList commands, String outputPath, int durationMs) {
        return init(new ConvertTask(), commands, outputPath, durationMs);
    }

    static <T extends ConvertTask> T init(T task, CommandList commands, String outputPath, int durationMs) {
        task.commands = commands;
        task.outputPath = outputPath;
        task.durationMs = durationMs;
        // displayName is the last path segment, so "/sdcard/Music/a.mp3" gives "a.mp3"; a null
        // path leaves it null.
        task.displayName = outputPath == null ? null : new File(outputPath).getName();
        return task;
    }

    public static ConvertTask copyTask(ConvertTask task) {
        // The clone is shallow: both tasks refer to the same CommandList object.
        return task == null ? null : task.clone();
    }

    @Override
    public ConvertTask clone() {
        try {
            return (ConvertTask) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, which subclasses inherit.
            throw new AssertionError(e);
        }
    }

    protected ConvertTask(Parcel in) {
        processId = in.readString();
        durationMs = in.readInt();
        progressMs = in.readInt();
        outputPath = in.readString();
        displayName = in.readString();
        message = in.readString();
        commands = in.readParcelable(CommandList.class.getClassLoader());
        // valueOf throws on null or on a string that is not a TaskStatus name; writeToParcel calls
        // status.name(), so status must not be null when a task is parceled.
        status = TaskStatus.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processId);
        dest.writeInt(durationMs);
        dest.writeInt(progressMs);
        dest.writeString(outputPath);
        dest.writeString(displayName);
        dest.writeString(message);
        // The order here must match the Parcel constructor field by field; MediaFileTask writes
        // subFolder after these.
        dest.writeParcelable(commands, flags);
        dest.writeString(status.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConvertTask> CREATOR = new Creator<ConvertTask>() {
        @Override
        public ConvertTask createFromParcel(Parcel in) {
            return new ConvertTask(in);
        }

        @Override
        public ConvertTask[] newArray(int size) {
            return new ConvertTask[size];
        }
    };
}
