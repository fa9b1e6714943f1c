/*
 * A dialog fragment that lets the user browse the directories under the external storage root and
 * confirm one of them. showExplorer builds the fragment through create, which puts the start path
 * in the arguments and sets the theme, then closes any dialog already shown under the same tag
 * before showing the new one. onCreate checks the start path, onCreateView binds the views, and
 * onViewCreated wires the handlers and draws the first listing. The current directory is shared
 * state: row taps, the up button, the back key, folder creation and the fallback in refreshList
 * all change it and then redraw. Select hands that directory to the listener and closes the
 * dialog, and each redraw first checks storage permission and closes the dialog if it is missing.
 */
package app.filepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;

import filelist.FileListAdapter;
import app.util.DeviceFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerDialog extends android.app.DialogFragment {

    /**
     * Read once when the class loads; rootDirectory is the same path and is the ceiling above
     * which navigation never goes.
     */
    private final static String storageRoot = Environment.getExternalStorageDirectory().getPath();
    private final static String rootDirectory = storageRoot;
    /**
     * Called with the directory that was on screen when Select was pressed.
     */
    public interface OnDirectorySelectedListener {
        void onDirectoryChosen(File folder);
    }

    /**
     * Starts at the storage root; onCreate replaces it only with an existing, visible directory
     * under the root passed in the arguments.
     */
    private File currentDirectory = new File(rootDirectory);

    /**
     * Set from showExplorer through setListener, replaced in onAttach when the host context
     * implements the interface, and cleared in onDetach.
     */
    private OnDirectorySelectedListener listener;

    /**
     * Created in setupViews; refreshList writes into it, so no listing can happen before
     * setupViews runs.
     */
    private FileListAdapter adapter;

    /**
     * The view fields are bound in onCreateView and stay null until then.
     */
    TextView currentNameText;
    ListView listView;
    ImageView createFolderButton;
    TextView selectButton;
    TextView cancelButton;
    ImageView upIcon;
    LinearLayout upButton;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter holds only the visible subdirectories, so the tapped row is always a
            // child directory, and the dialog moves one level down into it.
            currentDirectory = adapter.getItem(position);
            refreshList();
        }
    };


    /**
     * Argument key that carries the start path from create to onCreate.
     */
    private static String ARGS_INIT_DIRECTORY = "ARGS_INIT_DIRECTORY";

    /**
     * The listener is stored on the instance and not in the arguments bundle, so only the start
     * path and the style pass through the framework.
     */
    private static FileExplorerDialog create(String initDir, int theme, OnDirectorySelectedListener pListener) {
        FileExplorerDialog dialog = new FileExplorerDialog();

        Bundle args = new Bundle();
        args.putString(ARGS_INIT_DIRECTORY, initDir);

        dialog.setArguments(args);
        dialog.setListener(pListener);
        // A theme of 0 selects the default, so create(dir, 0, l) uses DialogThemes.dialogTheme.
        int usedTheme = theme == 0 ? DialogThemes.dialogTheme : theme;
        dialog.setStyle(android.app.DialogFragment.STYLE_NO_TITLE, usedTheme);
        return dialog;
    }

    /**
     * Show the directory chooser.
     *
     * @param fragmentManager
     * @param initDir
     * @param theme
     * @param selectedListener
     */
    public static FileExplorerDialog showExplorer(android.app.FragmentManager fragmentManager, String initDir, int theme, OnDirectorySelectedListener selectedListener) {
        if (fragmentManager == null)
            throw new IllegalArgumentException("fragmentManager should not be null");
        FileExplorerDialog dialog = create(initDir, theme, selectedListener);

        // Removing an earlier dialog under the same tag makes a second call replace the first one
        // instead of stacking on top of it.
        dismissExisting(fragmentManager, "ExplorerDialog");
        dialog.show(fragmentManager, "ExplorerDialog");

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String dir = args.getString(ARGS_INIT_DIRECTORY);
            // A null or empty start path leaves the dialog at the root.
            if (!TextUtils.isEmpty(dir)) {
                // The separator is appended to both sides, so with root /storage/emulated/0 the
                // path /storage/emulated/0/Music is accepted, while /storage/emulated/0x, which
                // only shares the prefix, is rejected.
                File f = new File(dir);
                // A missing, hidden or non-directory start path, or one outside the root, is
                // ignored and the root is kept.
                if (f.exists() && f.isDirectory() && !f.isHidden()
                        && (f.getAbsolutePath() + File.separator).startsWith(new File(rootDirectory).getPath() + File.separator))
                    currentDirectory = new File(dir);
            }
        }
    }

    /**
     * This is an exact comparison of path strings, which the up button, the back key and the
     * fallback loop in refreshList all rely on to stop climbing.
     */
    private boolean isAtRoot() {
        return currentDirectory.getPath().equals(new File(rootDirectory).getPath());
    }

    /**
     * Redraws the header, the up control and the list for currentDirectory, and may move
     * currentDirectory upward when it cannot be read.
     */
    private void refreshList() {

        // If permission is missing, checkPermission has already dismissed the dialog, so nothing
        // is drawn.
        if (!checkPermission())
            return;

        List<File> dirs = new ArrayList<>();

        boolean atRoot = isAtRoot();
        // At the root the up button stays clickable, but its handler returns early, so only the
        // icon and the click sound are switched off.
        if (atRoot) {
            upIcon.setVisibility(View.GONE);
            upButton.setSoundEffectsEnabled(false);
        } else {
            upIcon.setVisibility(View.VISIBLE);
            upButton.setSoundEffectsEnabled(true);
        }

        currentNameText.setText(currentDirectory.getName());

        if (!currentDirectory.exists() || !currentDirectory.isDirectory()) {
            // The result of mkdirs is ignored; if the directory still cannot be listed, listFiles
            // returns null and the fallback below takes over.
            currentDirectory.mkdirs();
        }

        File[] files = currentDirectory.listFiles();
        // null means the directory cannot be read. Climb at least one level to the nearest usable
        // ancestor, stop at the root, and fall back to the root when no parent is left. An
        // unreadable root shows an empty list.
        if (files == null && !isAtRoot()) {
            // For example, if /root/a/b cannot be read, this moves to /root/a; if that exists, is
            // a directory and is visible, the loop stops there, otherwise it keeps climbing until
            // it reaches the root.
            do {
                currentDirectory = currentDirectory.getParentFile();
                if (currentDirectory == null) {
                    currentDirectory = new File(rootDirectory);
                }
            } while ((!currentDirectory.exists() || !currentDirectory.isDirectory() || currentDirectory.isHidden()) && !isAtRoot());
            // Recurses once the directory has changed.
            refreshList();
            return;
        } else if (files == null) {
            // Treating an unreadable root as empty keeps the dialog open at the root instead of
            // recursing forever.
            files = new File[0];
        }

        // keep only the visible directories.
        for (File file : files) {
            if (file.isDirectory() && !file.isHidden()) {
                dirs.add(file);
            }
        }

        // The directories are passed on in the order listFiles returned them; no sorting happens
        // here.
        adapter.setItems(dirs);
    }

    private static void dismissExisting(android.app.FragmentManager fragmentManager, String tag) {
        android.app.Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ((android.app.DialogFragment) prev).dismiss();
            fragmentManager.beginTransaction().remove(prev).commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements the callback takes priority over the listener passed to
        // showExplorer, because this runs after create has set it.
        if (context != null && (context instanceof OnDirectorySelectedListener))
            this.listener = (OnDirectorySelectedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps Select from calling back into a host that is no longer
        // attached.
        this.listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids come from LayoutIds and ViewIds, so the layout must define all
        // seven ids or the findViewById calls below return null.
        View view = inflater.inflate(LayoutIds.explorerLayout, container, false);
        upButton = view.findViewById(ViewIds.upButtonId);
        upIcon = view.findViewById(ViewIds.upIconId);
        currentNameText = view.findViewById(ViewIds.currentNameTextId);
        createFolderButton = view.findViewById(ViewIds.createFolderButtonId);
        listView = view.findViewById(ViewIds.listViewId);
        cancelButton = view.findViewById(ViewIds.cancelButtonId);
        selectButton = view.findViewById(ViewIds.selectButtonId);
        // Under scoped storage folder creation is hidden, so the user can only pick existing
        // directories.
        createFolderButton.setVisibility(DeviceFlags.isScopedStorage() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // This repeats the title-less style set in create at the window level.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code goes to the default handling; for this one, refusal closes the
        // dialog and a grant redraws the list.
        if (requestCode == 1) {
            if (!PermissionsRequestActivity.hasRequiredPermissions(getActivity())) {
                dismiss();
            } else {
                refreshList();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The order matters: the adapter and handlers must exist before the closing refreshList call,
     * which needs both the adapter and the bound views.
     */
    private void setupViews() {

        // init listview
        adapter = new FileListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.parseColor("#d7d3d3")));
        listView.setDividerHeight(1);
        listView.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        listView.setOnItemClickListener(itemClickListener);

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root nothing happens; where getParentFile returns null, the directory is
                // left unchanged.
                if (isAtRoot())
                    return;

                File parentDir = currentDirectory.getParentFile();
                if (parentDir != null) {
                    currentDirectory = parentDir;
                    refreshList();
                }
            }
        });

        // cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // select button
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the dialog still closes and the choice is dropped.
                if (listener != null)
                    listener.onDirectoryChosen(currentDirectory);
                dismiss();
            }
        });
        // new folder button
        createFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });

        // hardware back key.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release is consumed, so the dialog's own back handling never
                // cancels it; back goes up one level first and closes the dialog only at the root.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    goUpOrDismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        refreshList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field is bound when setupViews reads it.
        setupViews();
    }

    /**
     * Shows a dialog to enter the name of a new folder.
     */
    private void showCreateFolderDialog() {

        // build the view to inflate.
        final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(LayoutIds.dialogEditLayout, null, false);
        // setBackgroundTintList only exists from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), TintColors.accentColor));
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), DialogThemes.dialogTheme).
                setView(editText).
                setTitle(getActivity().getString(StringIds.newFolderTitleString)).
                setPositiveButton(StringIds.positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The AlertDialog button closes the dialog by itself, so only the folder
                        // needs to be created here.
                        createFolder(editText.getText().toString().trim());
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard Done action bypasses the button, so it creates the folder and
                    // dismisses the dialog itself.
                    createFolder(editText.getText().toString().trim());
                    if (dialog != null)
                        dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Show keyboard automatically.
        Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard is forced open when the dialog shows, and the layout is not resized to
            // make room for it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        dialog.show();
    }

    // Create a new folder if input is valid.
    private void createFolder(String folderName) {
        // The toast is built before any check but only shown on an error path; a successful
        // creation shows nothing.
        final Toast toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Input that was all spaces is empty after the trim in the callers and is ignored
        // silently.
        if (TextUtils.isEmpty(folderName)) {
            return;
        }

        // A name such as a:b or x/y is rejected with a toast, and the directory stays where it
        // was.
        if (!isValidFolderName(folderName)) {
            toast.setText(getActivity().getString(StringIds.invalidNameString));
            toast.show();
            return;
        }

        File folder = new File(currentDirectory, folderName);

        // go into the folder if it already exists.
        if (folder.exists() && folder.isDirectory() && !folder.isHidden()) {
            currentDirectory = folder;
            refreshList();
            return;
        }

        // Because slashes are rejected above, mkdirs creates a single level here; on failure a
        // toast is shown and currentDirectory is unchanged.
        if (folder.mkdirs()) {
            currentDirectory = folder;
            refreshList();
        } else {
            toast.setText(getActivity().getString(StringIds.createFolderErrorString));
            toast.show();
        }
    }

    // Check if a given folder name is valid or not
    private boolean isValidFolderName(String name) {
        // An empty name counts as valid here; createFolder has already returned for empty names
        // before calling this.
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        if (name.contains("|") || name.contains("/") || name.contains("\\") || name.contains("?")
                || name.contains("*") || name.contains("<") || name.contains("\"") || name.contains(":") || name.contains(">")) {
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the window is reset to wrap its content horizontally and fill the screen
        // height.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public void setListener(OnDirectorySelectedListener listener) {
        this.listener = listener;
    }

    public void goUpOrDismiss() {
        // This reuses the up button handler, so the back key and the up button move through the
        // same path.
        if (!isAtRoot())
            upButton.callOnClick();
        else
            dismiss();
    }

    @Override
    public void dismiss() {
        // When the fragment is not added, dismiss does nothing, so calls from checkPermission, the
        // permission result or the key handler after removal have no effect.
        if (this.isAdded())
            super.dismiss();
    }

    boolean checkPermission() {
        // The permission is only checked here, never requested, and checkPermission runs before
        // every redraw.
        if (DeviceFlags.requiresStoragePermission && !PermissionsRequestActivity.hasRequiredPermissions(getActivity())) { // dismiss when the permission is required but not granted
            dismiss();
            return false;
        } else {
            return true;
        }
    }

}
