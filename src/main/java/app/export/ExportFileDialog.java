/*
 * Presents a dialog where the user picks a file name, a target directory and, optionally, a title,
 * artist and comment, then hands the result to a listener as an ExportRecord. showExportDialog
 * builds the fragment through createInstance, which packs the inputs into arguments, and replaces
 * any dialog already shown under the same tag. The fragment lifecycle then does the work in order:
 * onCreate validates the extension and works out saveDirPath, onCreateView inflates the views and
 * makes the name unique, and onViewCreated fills the fields and binds the buttons. Save runs
 * saveExport, which rebuilds the path, remembers the directory in shared preferences and calls the
 * listener before dismissing.
 */
package app.export;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.filepicker.FileExplorerDialog;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import app.util.DeviceFlags;
import app.util.DisplayUtils;

/**
 * Dialog for choosing the name, directory and meta info of a file to export.
 */

public class ExportFileDialog extends DialogFragment {

    /**
     * Root of external storage, read once when the class loads. Every directory outside scoped
     * storage is built under it, and under scoped storage the media folders are placed in it.
     */
    public static File externalStorageDir = Environment.getExternalStorageDirectory();

    private static final String ARG_SAVE_DIR_NAME = "ARG_SAVE_DIR_NAME";
    private static final String ARG_SAVE_DIR_TAG = "ARG_SAVE_DIR_TAG";
    private static final String ARG_DEFAULT_PREFIX = "ARG_DEFAULT_PREFIX";
    private static final String ARG_FORMAT = "ARG_FORMAT";
    private static final String ARG_META_INFO = "ARG_META_INFO";
    /**
     * Appended to prefKeyPrefix to form the preference key for the last directory saved to.
     * onCreate reads this key and saveExport writes it.
     */
    private static final String PREF_DIR_PATH = "PREF_DIR_PATH";
    /**
     * Path of the storage root. The non-scoped branch of onCreate rewrites it with a trailing
     * slash, so the prefix cut in populateFields and onDirectoryPicked also drops that slash, and
     * the code puts one back in front. All instances share it.
     */
    private static String externalStoragePath = externalStorageDir.getAbsolutePath();
    /**
     * Directory the file goes into. Once onCreate gets past validation it ends with a slash, and
     * onDirectoryPicked and saveExport keep that form.
     */
    private String saveDirPath;

    /**
     * Opened in onCreate, with the package name as the preferences name.
     */
    private SharedPreferences prefs;

    /**
     * Taken from the caller's directory tag in the non-scoped branch of onCreate, so each tag
     * remembers its own directory.
     */
    private String prefKeyPrefix;

    /**
     * Base file name without the extension. Reserved characters are replaced before use, and
     * makeUniqueName may append a number.
     */
    private String fileNamePrefix;
    /**
     * Lower-case extension with a leading dot; for example, the argument "MP3" becomes ".mp3". It
     * stays null when onCreate rejects the argument.
     */
    private String extension;

    private boolean showMetaInfo;

    /**
     * Appends the smallest counter that gives a name not yet present in saveDirPath, with no
     * separator. Example: with prefix "song" and extension ".mp3", where song.mp3 and song1.mp3
     * exist, the loop tries "", then "1", then "2", and the prefix becomes "song2". Locale.ENGLISH
     * keeps the digits ASCII. It runs once when the view is built, so a name typed later is not
     * checked.
     */
    @SuppressWarnings("all")
    private void makeUniqueName() {

        String baseName = fileNamePrefix;

        String suffix = "";
        String format = "%d";

        int count = 0;
        while (new File(saveDirPath, baseName + suffix + extension).exists()) {
            suffix = String.format(Locale.ENGLISH, format, ++count);
        }
        fileNamePrefix = baseName + suffix;
    }

    /**
     * Finds the fragment under the tag, which must be a DialogFragment for the cast to succeed. It
     * dismisses that fragment and removes it in its own transaction, so the new dialog shown under
     * the same tag is the only one.
     */
    private static void dismissExistingDialog(FragmentManager fragmentManager, String tag) {

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Interface for passing the saved file data to client
     */

    public interface OnExportListener {
        /**
         * Called from saveExport with the finished record, before the dialog dismisses.
         */
        void onExport(ExportRecord record);
    }

    /**
     * Held only in this field and not in the arguments. saveExport skips the callback when it is
     * null.
     */
    private OnExportListener listener;

    public void setListener(OnExportListener listener) {
        this.listener = listener;
    }

    /**
     * UI views
     */

    private EditText fileNameInput, artistInput, titleInput, commentInput;

    private Button chooseDirButton;

    private TextView pathLabel, extensionLabel, cancelButton, saveButton, toggleAdvanced;

    private LinearLayout advancedLayout;

    /**
     * Builds the export from the current inputs: the typed name, the extension label and, outside
     * scoped storage, the directory rebuilt from the path label. Under scoped storage the
     * directory set in onCreate is kept.
     */
    private void saveExport() {

        fileNamePrefix = fileNameInput.getText().toString().trim();
        // A blank name falls back to the current time in milliseconds, as in onCreate.
        if (TextUtils.isEmpty(fileNamePrefix)) {
            fileNamePrefix = "" + (new Date()).getTime();
        }
        // Replaces each of \ / : * ? # " < > | with an underscore; for example, "a/b?c" becomes
        // "a_b_c".
        fileNamePrefix = fileNamePrefix.replaceAll("[\\\\/:*?#\"<>|]", "_");

        extension = extensionLabel.getText().toString().toLowerCase().trim();
        if (!DeviceFlags.isScopedStorage()) {
            // The label holds the path relative to the storage root, with a leading slash.
            // Dropping that slash and appending the rest to the root, which ends in a slash, gives
            // the full path: root "/r/" and label "/Music/" give "/r/Music/". An empty label, or
            // one not starting with a slash, leaves the root.
            saveDirPath = externalStoragePath;
            String path = pathLabel.getText().toString();
            if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                saveDirPath += path.substring(1);
            }
        }
        if (!saveDirPath.endsWith("/")) {
            saveDirPath += "/";
        }
        // commit writes synchronously, so the directory is stored before the listener runs.
        // onCreate reads it back next time under the same key.
        prefs.edit().putString(prefKeyPrefix + PREF_DIR_PATH, saveDirPath).commit();

        String filePath = (new File(saveDirPath, fileNamePrefix + extension)).toString();

        String title = titleInput.getText().toString();
        String artist = artistInput.getText().toString();
        String comment = commentInput.getText().toString();
        // The record carries both the full path and the short name with its extension.
        ExportRecord record = new ExportRecord(filePath, title, artist, comment, fileNamePrefix + extension);
        if (listener != null) {
            listener.onExport(record);
        }

        dismiss();
    }

    /**
     * Returns true when the path is non-empty and mkdirs creates it, or when it already exists as
     * a non-hidden directory. Because && binds tighter than ||, the hidden check applies only to
     * the second case. Missing directories are created as a side effect, and an empty path, as
     * when nothing was remembered, gives false.
     */
    private boolean ensureDirectoryExists(String downloadDirectory) {

        return
                !TextUtils.isEmpty(downloadDirectory) &&
                        (
                                (new File(downloadDirectory)).mkdirs() ||
                                        ((new File(downloadDirectory)).exists() && (new File(downloadDirectory)).isDirectory()) &&
                                                !(new File(downloadDirectory)).isHidden()
                        );
    }

    /**
     * Inputs go into the argument bundle, while the listener and style are set on the instance
     * directly. A style id of 0 selects DialogStyleIds.dialogStyle, and the title bar is always
     * turned off.
     */
    private static ExportFileDialog createInstance(String saveDirName, String saveDirTag, String fileNamePrefix, String extension, int styleId, boolean showMetaInfo, OnExportListener listener) {

        ExportFileDialog exportFileDialog = new ExportFileDialog();

        Bundle argBundle = new Bundle();
        argBundle.putString(ARG_SAVE_DIR_NAME, saveDirName);
        argBundle.putString(ARG_SAVE_DIR_TAG, saveDirTag);
        argBundle.putString(ARG_DEFAULT_PREFIX, fileNamePrefix);
        argBundle.putString(ARG_FORMAT, extension);
        argBundle.putBoolean(ARG_META_INFO, showMetaInfo);
        exportFileDialog.setArguments(argBundle);

        exportFileDialog.setListener(listener);

        if (styleId == 0) {
            styleId = DialogStyleIds.dialogStyle;
        }
        exportFileDialog.setStyle(DialogFragment.STYLE_NO_TITLE, styleId);

        return exportFileDialog;
    }

    /**
     * Shows a dialog for choosing the name and directory of a file to save
     * @param fragmentManager the fragment manager
     * @param saveDirName the sub-directory name to save in
     * @param saveDirTag the tag under which the chosen directory is remembered
     * @param fileNamePrefix the default file name
     * @param extension the extension (.jpg, .3gp, .m4a, etc.)
     * @param styleId the style id, 0 for the default style
     * @param showMetaInfo whether to show extra info (title, artist, comment)
     * @param listener callback
     * @return the shown dialog
     */
    public static ExportFileDialog showExportDialog(FragmentManager fragmentManager, String saveDirName, String saveDirTag, String fileNamePrefix, String extension, int styleId, boolean showMetaInfo, OnExportListener listener) {

        ExportFileDialog exportFileDialog =
                createInstance(saveDirName, saveDirTag, fileNamePrefix, extension, styleId, showMetaInfo, listener);

        // One fixed tag serves all calls, so showing a second export dialog replaces the first.
        final String TAG = "ExportFileDialog";
        dismissExistingDialog(fragmentManager, TAG);
        exportFileDialog.show(fragmentManager, TAG);

        return exportFileDialog;
    }

    /**
     * Wires the three buttons. It is called from populateFields, so the views from onCreateView
     * are already set.
     */
    private void bindButtons() {

        chooseDirButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Under scoped storage the directory set in onCreate cannot be changed here, so
                // the button only shows an alert that names the current path label.
                if (DeviceFlags.isScopedStorage()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringIds.titleText)
                            .setMessage(getString(StringIds.messageText, pathLabel.getText()))
                            .setPositiveButton(StringIds.positiveButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing to do; the button only closes the dialog
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Outside scoped storage a directory picker opens, and its choice goes to
                    // onDirectoryPicked.
                    FileExplorerDialog.showExplorer(getFragmentManager(), null, 0, new FileExplorerDialog.OnDirectorySelectedListener() {
                        @Override
                        public void onDirectoryChosen(File directory) {
                            ExportFileDialog.this.onDirectoryPicked(directory);
                        }
                    });
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveExport();
            }
        });
    }

    /**
     * Same as showExportDialog, with the meta-info toggle shown.
     */
    public static ExportFileDialog showExportDialogWithMetaInfo(FragmentManager fragmentManager, String saveDirName, String saveDirTag, String fileNamePrefix, String extension, int styleId, OnExportListener listener) {
        return showExportDialog(fragmentManager, saveDirName, saveDirTag, fileNamePrefix, extension, styleId, true, listener);
    }

    /**
     * Calls super only while the fragment is added, so a dismiss after it has been removed does
     * nothing.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }

    /**
     * Stores the chosen directory with a trailing slash and shows it relative to the storage root.
     * Example with root "/r/": picking "/r/Music/Cuts" sets saveDirPath to "/r/Music/Cuts/" and
     * the label to the shortened form of "/Music/Cuts/". saveExport later rebuilds the directory
     * from that label.
     */
    private void onDirectoryPicked(File directory) {

        saveDirPath = directory.getAbsolutePath();
        if (!saveDirPath.endsWith("/")) {
            saveDirPath += "/";
        }

        String dirPath = saveDirPath;
        if (!DeviceFlags.isScopedStorage() && dirPath.startsWith(externalStoragePath)) {
            dirPath = dirPath.substring(externalStoragePath.length());
            if (!dirPath.startsWith("/")) {
                dirPath = "/" + dirPath;
            }
        }

        pathLabel.setText(DisplayUtils.shortenPath(getActivity(), dirPath));
    }

    /**
     * Shows the directory in the same relative form as onDirectoryPicked, along with the extension
     * and the name made unique in onCreateView, then binds the buttons.
     */
    private void populateFields() {

        String dirPath = saveDirPath;
        if (!DeviceFlags.isScopedStorage() && dirPath.startsWith(externalStoragePath)) {
            dirPath = dirPath.substring(externalStoragePath.length());
            if (!dirPath.startsWith("/")) {
                dirPath = "/" + dirPath;
            }
        }
        pathLabel.setText(DisplayUtils.shortenPath(getActivity(), dirPath));
        extensionLabel.setText(extension);
        fileNameInput.setText(fileNamePrefix);

        bindButtons();
    }

    /**
     * Reads the arguments into fields. A missing, blank or one-character format dismisses the
     * dialog and returns early, leaving extension null so onCreateView builds nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle arguments = getArguments();

        String format = arguments.getString(ARG_FORMAT);
        if (format == null || TextUtils.isEmpty(format.trim())) {
            dismiss();
            return;
        } else if (format.length() <= 1) {
            dismiss();
            return;
        }

        // An absent or blank sub-directory name becomes empty, so the trim calls below cannot hit
        // null.
        String saveDirName = arguments.getString(ARG_SAVE_DIR_NAME);
        if (saveDirName == null || saveDirName.trim().length() == 0) {
            saveDirName = "";
        }

        extension = format.toLowerCase();
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }

        if (DeviceFlags.isScopedStorage()) {

            // media type: 1 image, 2 audio, 3 video
            int type = DisplayUtils.getMediaType(extension);
            // A .3gp file goes to the movies folder whatever getMediaType returns.
            if (".3gp".equalsIgnoreCase(extension)) {
                type = 3;
            }
            String extensionPath = "";
            switch (type) {
                case 1:
                    extensionPath = Environment.DIRECTORY_PICTURES;
                    break;

                case 2:
                    extensionPath = Environment.DIRECTORY_MUSIC;
                    break;

                case 3:
                    extensionPath = Environment.DIRECTORY_MOVIES;
                    break;
            }
            // When the type is none of 1, 2 or 3, extensionPath stays empty and the path is
            // external storage itself.
            saveDirPath = new File(externalStorageDir, extensionPath).toString();
            // Places the sub-directory under the media folder.
            if (!TextUtils.isEmpty(saveDirName.trim())) {
                saveDirPath = (new File(saveDirPath, saveDirName)).toString();
            }
        } else {

            // Recomputed with a trailing slash, which the relative path display and saveExport
            // rely on.
            externalStoragePath = externalStorageDir.getAbsolutePath();
            if (!externalStoragePath.endsWith("/")) {
                externalStoragePath += "/";
            }

            prefKeyPrefix = arguments.getString(ARG_SAVE_DIR_TAG);
            if (!TextUtils.isEmpty(saveDirPath)) {
                prefKeyPrefix += "_";
            }
            // Last directory remembered under this key, or empty if there is none.
            saveDirPath = prefs.getString(prefKeyPrefix + PREF_DIR_PATH, "");
            // Uses the remembered directory when it exists or can be created; otherwise falls back
            // to the storage root plus the sub-directory name.
            if (ensureDirectoryExists(saveDirPath)) {
                saveDirPath = (new File(saveDirPath)).getAbsolutePath();
            } else {
                saveDirPath = externalStoragePath;
                if (!TextUtils.isEmpty(saveDirName.trim())) {
                    saveDirPath = (new File(saveDirPath, saveDirName)).toString();
                }
            }
        }

        // Default name from the arguments, with the same fallback and character replacement as
        // saveExport.
        fileNamePrefix = arguments.getString(ARG_DEFAULT_PREFIX);
        if (TextUtils.isEmpty(fileNamePrefix)) {
            fileNamePrefix = "" + (new Date()).getTime();
        }
        fileNamePrefix = fileNamePrefix.replaceAll("[\\\\/:*?#\"<>|]", "_");

        if (!saveDirPath.endsWith("/")) {
            saveDirPath += "/";
        }
        showMetaInfo = arguments.getBoolean(ARG_META_INFO);
    }

    /**
     * Requests the no-title window feature here, when the dialog is created, because
     * requestFeature must come before the dialog's content is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreate dismissed the dialog without an extension, so no view is built for it.
        if (extension == null) {
            return null;
        }

        // Inflates the export layout and finds each view by its ViewIds entry.
        View view = inflater.inflate(LayoutIds.exportDialogLayout, container, false);

        fileNameInput = (EditText) view.findViewById(ViewIds.fileNameInputId);
        extensionLabel = (TextView) view.findViewById(ViewIds.extensionLabelId);
        pathLabel = (TextView)view.findViewById(ViewIds.pathLabelId);
        chooseDirButton = (Button) view.findViewById(ViewIds.chooseDirButtonId);
        cancelButton = (TextView) view.findViewById(ViewIds.cancelButtonId);
        saveButton = (TextView) view.findViewById(ViewIds.saveButtonId);

        advancedLayout = (LinearLayout) view.findViewById(ViewIds.advancedLayoutId);
        toggleAdvanced = (TextView) view.findViewById(ViewIds.toggleAdvancedId);
        commentInput = (EditText) view.findViewById(ViewIds.commentInputId);
        artistInput = (EditText) view.findViewById(ViewIds.artistInputId);
        titleInput = (EditText) view.findViewById(ViewIds.titleInputId);
        // The toggle reveals the meta fields once and then hides itself.
        toggleAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedLayout.setVisibility(View.VISIBLE);
                toggleAdvanced.setVisibility(View.GONE);
            }
        });
        // The meta fields start hidden, and the toggle shows only when showMetaInfo is set;
        // otherwise title, artist and comment stay empty.
        advancedLayout.setVisibility(View.GONE);
        toggleAdvanced.setVisibility(showMetaInfo ? View.VISIBLE : View.GONE);

        // Needs saveDirPath and extension from onCreate, and runs before populateFields copies
        // fileNamePrefix into the input.
        makeUniqueName();

        return view;
    }

    /**
     * Lets the window resize for the keyboard and keeps the keyboard hidden when the dialog
     * appears.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Runs after onCreateView, so the views exist when populateFields fills them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateFields();
    }
}
