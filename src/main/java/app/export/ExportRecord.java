/*
 * Carries the export dialog's result, the full path, short file name and optional title, artist
 * and comment, and can pass through a Parcel. writeToParcel and the Parcel constructor use the
 * same field order.
 */
package app.export;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the export dialog: target file and optional meta info
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class ExportRecord implements Parcelable {

    /*
     * Full file path
     */
    public String filePath;
    /*
     * Title (meta-info)
     */
    public String title;
    /*
     * Artist (meta-info)
     */
    public String artist;
    /*
     * Comments (meta-info)
     */
    public String comment;
    /*
     * File name (short)
     */
    public String fileName;

    // Reads fields in the order writeToParcel writes them; changing one order without the other
    // shifts every field.
    protected ExportRecord(Parcel in) {
        filePath = in.readString();
        title = in.readString();
        artist = in.readString();
        comment = in.readString();
        fileName = in.readString();
    }

    @Override
    public int describeContents() {
        // The record holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(comment);
        dest.writeString(fileName);
    }

    // Creator the platform uses to rebuild records, and arrays of them, from a Parcel.
    @SuppressWarnings("unchecked")
    public static final Creator<ExportRecord> CREATOR = new Creator() {
        @Override
        public ExportRecord createFromParcel(Parcel in) {
            return new ExportRecord(in);
        }

        @Override
        public ExportRecord[] newArray(int size) {
            return new ExportRecord[size];
        }
    };

    // A null title, artist or comment becomes an empty string; the path and file name are stored
    // as given.
    public ExportRecord(String fullPath, String titleInfo, String artistInfo, String commentInfo, String nameOfFile) {
        filePath = fullPath;
        if (titleInfo == null) titleInfo = "";
        this.title = titleInfo;
        if (artistInfo == null) artistInfo = "";
        this.artist = artistInfo;
        if (commentInfo == null) commentInfo = "";
        this.comment = commentInfo;
        fileName = nameOfFile;
    }
}
