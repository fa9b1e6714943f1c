/*
 * Builds and carries an ffmpeg argument list. CommandBuilder appends flags, options and plain
 * arguments to a list, and build wraps that same list in a CommandList. The list can travel
 * between processes as a Parcel of strings. Flags and options get a leading dash when it is
 * missing, and every added value is trimmed.
 */
package app.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommandList implements Parcelable, Cloneable {
    private List args;

    /**
     * The builder gets this command's own list, not a copy, so anything added or removed through
     * it also changes this command. Call clone first to keep the original.
     */
    public CommandBuilder newBuilder(){
        return new CommandBuilder(args);
    }

    public static class CommandBuilder {
        private List args;

        public CommandBuilder() {
            this(new ArrayList());
        }

        public CommandBuilder(List args) {
            this.args = args;
        }

        public CommandBuilder addFlag(String flag) {
            if (flag != null) {
                // Example: addFlag("y") and addFlag("-y") both append "-y". A null flag adds
                // nothing.
                if (!flag.startsWith("-"))
                    flag = "-" + flag;
                args.add(flag.trim());
            }

            return this;
        }

        public CommandBuilder removeAt(int index) {
            // Out-of-range indexes are ignored rather than throwing.
            if (0 <= index && index < args.size()) {
                args.remove(index);
            }

            return this;
        }

        public int size(){
            return args.size();
        }

        public CommandBuilder addOptions(Map options) {

            if (options != null && !options.isEmpty()) {
                for (Map.Entry<String, String> entry : ((Map<String, String>) options).entrySet()) {
                    addOption(entry.getKey(), entry.getValue());
                }
            }

            return this;
        }

        public CommandBuilder addArg(String arg) {

            if (arg != null) {
                args.add(arg.trim());
            }

            return this;
        }

        public CommandBuilder addOption(String option, String param) {

            if (option != null) {
                if (!option.startsWith("-"))
                    option = "-" + option;
                args.add(option.trim());
                // The option and its value always go in as a pair. A null value is stored as a
                // null element rather than skipped.
                args.add(param == null ? null : param.trim());
            }

            return this;
        }

        public CommandList build() {
            return new CommandList(args);
        }
    }

    private CommandList(List args) {
        this.args = args;
    }

    protected CommandList(Parcel in) {
        args = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CommandList clone(){
        // Copies the list, so later in-place edits through newBuilder or runCommandChain leave the
        // copy untouched.
        return new CommandList(new ArrayList(args));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(args);
    }

    public static final Creator<CommandList> CREATOR = new Creator<CommandList>() {
        @Override
        public CommandList createFromParcel(Parcel in) {
            return new CommandList(in);
        }

        @Override
        public CommandList[] newArray(int size) {
            return new CommandList[size];
        }
    };

    public List getArgs() {
        return args;
    }
}
