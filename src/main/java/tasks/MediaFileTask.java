package tasks;

import android.os.Parcel;

import app.ffmpeg.CommandList;

/**
 * A task whose output goes into the shared media collections (Android 10+): subFolder is the
 * sub-folder under Music, Movies or Pictures, e.g. "Mp3Cutter/Audio Converter".
 */
public class MediaFileTask extends ConvertTask {

    public String subFolder;

    /**
     * Instances come only from createScoped or a parcel.
     */
    private MediaFileTask() {
    }

    public static MediaFileTask createScoped(CommandList commands, String outputPath, int durationMs, String subFolder) {
        MediaFileTask task = init(new MediaFileTask(), commands, outputPath, durationMs);
        task.subFolder = subFolder;
        return task;
    }

    private MediaFileTask(Parcel in) {
        super(in);
        // Read after the base fields, matching the order in writeToParcel.
        subFolder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subFolder);
    }

    /**
     * Having its own CREATOR makes a parcelled task come back as MediaFileTask with its subFolder
     * intact.
     */
    public static final Creator<MediaFileTask> CREATOR = new Creator<MediaFileTask>() {
        @Override
        public MediaFileTask createFromParcel(Parcel in) {
            return new MediaFileTask(in);
        }

        @Override
        public MediaFileTask[] newArray(int size) {
            return new MediaFileTask[size];
        }
    };
}
