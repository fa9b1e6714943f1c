/*
 * Lists audio files from a loader-backed cursor and sends the chosen file either to an editing
 * screen picked by the ACTION_TYPE extra, or back to the caller as a URI when EXTRA_GET_CONTENT is
 * set. Files can also come from a system file picker or a recorder; their results arrive in
 * onActivityResult under request codes 1001 and 1002 and end in handleSelectedPath. The search
 * view writes searchQuery and restarts loader -1, and onCreateLoader reads that field to build the
 * query. A row menu can play, edit, share or delete a file, or set it as the ringtone, with
 * request code 1000 bringing the write-settings grant back. A banner ad is rebuilt whenever
 * purchase status changes.
 */
package com.galvolix.mp3cutter.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.adapter.RingtonesCursorAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ipaulpro.afilechooser.utils.DeleteFileActivity;

import base.BaseActivity;
import events.PurchaseStatusEvent;
import app.ffmpeg.ClipInfo;
import logging.Logger;
import app.media.AdUnitIds;
import app.media.AppUtils;
import app.media.AudioSearchCursor;
import app.media.RingtoneUtils;
import app.media2.MediaScanHelper;
import app.res2.MusicPlayerFragment;
import app.util.DisplayUtils;
import purchase.PurchaseManager;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({"NewApi", "RestrictedApi"})
public class RingtoneSelect extends BaseActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    // Boolean intent extra. When true, the activity runs in pick mode: it returns the chosen path
    // as its result instead of opening an editor, and rows get no play or menu buttons.
    public static final String EXTRA_GET_CONTENT = "Get_Content";

    @BindView(R.id.music_list)
    ListView mRingList;

    @BindView(R.id.progress_bar)
    ProgressBar mProgress;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    // Trimmed search text read by onCreateLoader; empty means no filter. Only the search view
    // listeners change it, and they restart the loader after each change.
    private String searchQuery = "";

    private MenuItem searchItem;
    RingtonesCursorAdapter adapter;
    AdView adView;
    // Checked and cleared in onResume, where it triggers one reload of the list when set.
    private boolean needsRefresh;
    private boolean isPickMode;
    // Set when a choice leads to another screen. onStart then collapses the search view and clears
    // the flag, so the user comes back to the full list.
    private boolean actionTaken;
    // Holds the path while the user is sent to the write-settings screen. It is applied as the
    // ringtone when request 1000 returns with the grant.
    private String pendingRingtonePath;

    @Override
    public boolean createOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_options, menu);
        setupSearchView(menu);
        return true;
    }

    // Wires the search action. Text changes update searchQuery and reload the list, and expanding
    // or collapsing the action view hides or restores the other menu items and swipe refresh.
    private void setupSearchView(final Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // Without an action view there is nothing to type into, so the search item is hidden.
        if (searchView == null) {
            menu.findItem(R.id.action_search).setVisible(false);
            return;
        }

        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchView.setQueryHint(getString(R.string.search_edit_box));

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
        }

        // Styling and the query listener both depend on the inner edit field. If that field is
        // missing, the search view still shows but never filters.
        final EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setBackgroundColor(Color.TRANSPARENT);
            searchEditText.setHintTextColor(Color.LTGRAY);
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setFreezesText(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(final String newText) {
                    // The comparison uses trimmed text, so edits that only add whitespace don't
                    // restart the loader. For example, typing "rock " after "rock" keeps the same
                    // query.
                    if (TextUtils.equals(searchQuery, newText.trim())) {
                        return true;
                    }
                    searchQuery = newText.trim();
                    reloadCursor();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(final String newText) {
                    // Returning false lets the search view run its default submit handling once
                    // the keyboard is hidden.
                    AppUtils.hideKeyboard(getCurrentFocus(), RingtoneSelect.this);
                    return false;
                }
            });
        }

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                // Collapsing restores the other items and swipe refresh and clears the filter, so
                // the full list comes back.
                setOtherItemsVisible(menu, menu.findItem(R.id.action_search), true);
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
                searchQuery = "";
                reloadCursor();
                refreshMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                // Swipe refresh is disabled while searching. The query starts empty, so the list
                // shows everything until the user types.
                setOtherItemsVisible(menu, menu.findItem(R.id.action_search), false);
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(false);
                searchQuery = "";
                reloadCursor();
                return true;
            }
        });
    }

    private void setOtherItemsVisible(
            Menu menu, MenuItem item, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem mi = menu.getItem(i);
            if (mi != item) {
                mi.setVisible(visible);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The item is disabled to block a second tap while the picker or recorder opens.
        // onPrepareOptionsMenu enables every item again the next time the menu is prepared.
        item.setEnabled(false);
        switch (item.getItemId()) {
            case R.id.action_pick_file:
                openFilePicker();
                return true;
            case R.id.action_record:
                startRecording();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void openFilePicker() {
        Intent pickerIntent = DisplayUtils.createFilePickerIntent();
        // Any file type may be picked here. For trimming, non-audio files are rejected later in
        // handleAudioFile.
        pickerIntent.setType("*/*");
        Intent chooser = Intent.createChooser(pickerIntent, getString(R.string.pick_file));
        try {
            // The result arrives in onActivityResult under 1001. If no app can handle the chooser,
            // nothing happens.
            startActivityForResult(chooser, 1001);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Checks a file before trimming in two stages. A file with an extension whose media type isn't
    // 2 is rejected at once with a note. Any other file, including one with no extension, is
    // scanned, and only a clip with audio goes on to handleSelectedPath.
    private void handleAudioFile(final String filePath) {
        if (DisplayUtils.getMediaType(filePath) != 2 &&
                !TextUtils.isEmpty(DisplayUtils.getFileExtension(filePath))) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.note))
                    .setMessage(getString(R.string.audio_type_message))
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setCancelable(true).create().show();
            return;
        }
        MediaScanHelper.scanWithDialog(this, new MediaScanHelper.ScanCallback() {

            @Override
            public void onFailure() {
                new androidx.appcompat.app.AlertDialog.Builder(RingtoneSelect.this)
                        .setTitle(getString(R.string.note))
                        .setMessage(getString(R.string.audio_type_message))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setCancelable(true).create().show();

            }

            @Override
            public void onSuccess(ClipInfo... data) {
                // Only the first scanned clip is checked for audio.
                if (data[0].hasAudio()) {
                    handleSelectedPath(filePath);
                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(RingtoneSelect.this)
                            .setTitle(getString(R.string.note))
                            .setMessage(getString(R.string.audio_type_message))
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(true).create().show();
                }
            }
        }, filePath);
    }

    private void refreshAdBanner() {
        PurchaseManager purchaseManager = PurchaseManager.getInstance(this);
        LinearLayout adLayout = findViewById(R.id.ad_layout);
        // A new AdView is made on every call, including each PurchaseStatusEvent. The old one is
        // destroyed, and removeAllViews drops it before the new one is added.
        if (purchaseManager.shouldShowAds()) {
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this);
            adView.setAdUnitId(AdUnitIds.getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            adLayout.removeAllViews();
            adLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adLayout.setVisibility(View.GONE);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    private void handleSelectedPath(final String filePath) {
        // Defaults to 1. Like any value other than 2, 3 or 4, it opens the trimmer.
        final int actionType = getIntent().getIntExtra("ACTION_TYPE", 1);
        // Pick mode takes precedence over the action type.
        if (isPickMode) {
            returnSelectedUri(filePath);
        } else {
            if (actionType == 2) {
                openMerger(filePath);
            } else if (actionType == 3) {
                openAmplifier(filePath);
            } else if (actionType == 4) {
                openAudioConverter(filePath);
            } else {
                openTrimmer(filePath);
            }
        }
        actionTaken = true;
    }

    // Prefers an external recorder. If none resolves, or starting it throws, it falls back to the
    // in-app AudioRecordDialog, which reports back through a main-thread Handler message.
    private void startRecording() {
        final Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivityForResult(
                        Intent.createChooser(
                                intent, getString(R.string.record_audio_intent_title)),
                        1002);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }

        // The message is read as what = result code and obj = an Intent carrying the recording's
        // URI. A code other than OK, a null Intent or a path that can't be resolved only refreshes
        // the menu.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == RESULT_OK) {
                    final Intent data = (Intent) message.obj;
                    if (data != null) {
                        final Uri uri = data.getData();
                        final String filePath = DisplayUtils.getFilePath(RingtoneSelect.this, uri);
                        if (!TextUtils.isEmpty(filePath)) {
                            handleSelectedPath(filePath);
                        }
                    }
                }
                refreshMenu();
            }
        };
        AudioRecordDialog.newInstance(getSupportFragmentManager(), handler.obtainMessage());
    }

    // Only loader -1, the list loader, updates the view. A null or empty cursor shows the no-data
    // view; either way the adapter takes the new cursor and the refresh spinner stops.
    public void onCursorLoaded(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() != -1) return;
        mProgress.setVisibility(View.INVISIBLE);
        if (cursor == null || cursor.getCount() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_data).setVisibility(View.INVISIBLE);
        }
        Logger.log("LoaderState::", "onLoadFinished");
        adapter.swapCursor(cursor);
        mSwipeRefresh.setRefreshing(false);
    }

    private void reloadCursor() {
        // restartLoader drops the current query and runs onCreateLoader again, so the current
        // searchQuery and any deleted files are picked up.
        LoaderManager.getInstance(this).restartLoader(-1, null, this);
    }

    private void returnSelectedUri(String path) {
        final Intent intent = new Intent();
        intent.setData(Uri.parse(path == null ? "" : path)); // path can be null

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshMenu();
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                String filePath = DisplayUtils.getFilePath(this, data.getData());
                if (TextUtils.isEmpty(filePath)) {
                    // Another app's provider gives no path: the list goes on with a copy in the cache.
                    final String name = DisplayUtils.queryName(this, data.getData());
                    // If the provider gives no display name, the copy is named picked_audio, so
                    // every unnamed pick uses the same cache file name.
                    final File copy = new File(getCacheDir(), name == null ? "picked_audio" : name);
                    if (DisplayUtils.copy(this, data.getData(), copy)) filePath = copy.getPath();
                }
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_choose_file), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the trim action (1, the default) checks that the file holds audio first.
                // Other actions get the path directly.
                if (getIntent().getIntExtra("ACTION_TYPE", 1) == 1) {
                    handleAudioFile(filePath);
                } else {
                    handleSelectedPath(filePath);
                }
                return;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_file_selected), Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (requestCode == 1000 && canWriteSettings()) {
            // Reached only when the user comes back from the settings screen holding write
            // permission. Without the grant, nothing is shown.
            boolean success = RingtoneUtils.setAsRingtone(this, pendingRingtonePath);
            Toast.makeText(
                    this,
                    success ? R.string.default_ringtone_success_message : R.string.default_ringtone_fail_message,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        } else if (requestCode != 1002 || data == null) {
            return;
        }
        final String filePath = DisplayUtils.getFilePath(this, data.getData());
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        handleSelectedPath(filePath);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_select);

        ButterKnife.bind(this);

        // Storage must be mounted read-write. Read-only, shared or any other state shows an error
        // dialog whose OK finishes the activity, and the rest of setup is skipped.
        final String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showStorageError(getResources().getText(R.string.sdcard_readonly));
            return;
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            showStorageError(getResources().getText(R.string.sdcard_shared));
            return;
        } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showStorageError(getResources().getText(R.string.no_sdcard));
            return;
        }

        isPickMode = getIntent().getBooleanExtra(EXTRA_GET_CONTENT, false);
        // The adapter starts with no cursor; the loader supplies one. In pick mode no button
        // listener is passed, so rows have no menu or play actions.
        adapter = new RingtonesCursorAdapter(
                this, null,
                isPickMode ? null :
                        new RingtonesCursorAdapter.OnItemButtonListener() {
                            @Override
                            public void onMenuClick(View v, int position) {
                                showItemMenu(v, position);
                            }

                            @Override
                            public void onPlayClick(View v, int position) {
                                final Cursor c = (Cursor) adapter.getItem(position);
                                if (c == null) {
                                    return;
                                }
                                // Column 1 of the search cursor holds the file path, and every row
                                // handler here reads it from that index.
                                final String filePath = c.getString(1);
                                MusicPlayerFragment.show(RingtoneSelect.this, filePath, false);
                            }
                        });
        adapter.setOnItemClickListener(new RingtonesCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AppUtils.hideKeyboard(getCurrentFocus(), RingtoneSelect.this);
                final Cursor c = (Cursor) adapter.getItem(position);
                if (c == null) {
                    return;
                }
                final String filePath = c.getString(1);
                handleSelectedPath(filePath);
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // A long press opens the row menu only outside pick mode. Returning false in pick
                // mode leaves the event unhandled.
                if (!isPickMode) {
                    showItemMenu(v, position);
                    return true;
                }
                return false;
            }
        });
        mRingList.setAdapter(adapter);

        // Initialised before the first banner check, and released in onDestroy.
        PurchaseManager.init(this);
        refreshAdBanner();

        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCursor();
            }
        });
        // Starts loader -1, whose results reach onCursorLoaded through onLoadFinished.
        LoaderManager.getInstance(this).initLoader(-1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Logger.log("LoaderState::", "onCreateLoader");
        // The no-data view stays hidden while a new query loads; onCursorLoaded shows it again if
        // the result is empty.
        findViewById(R.id.no_data).setVisibility(View.INVISIBLE);
        return AudioSearchCursor.create(this, searchQuery);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PurchaseManager.release(this);
        if (adView != null) {
            adView.destroy();
        }
    }

    // Builds a themed dialog. A zero message id shows nothing, and a zero button id leaves that
    // button out. Nothing is shown once the activity is finishing.
    private void showChoiceDialog(int msgID,
                                  int positiveButtonID,
                                  final android.content.DialogInterface.OnClickListener confirmListener,
                                  int cancelButtonID,
                                  final android.content.DialogInterface.OnClickListener cancelListener) {
        if (isFinishing())
            return;
        if (msgID == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_UserDialog)
                .setMessage(msgID);
        if (positiveButtonID != 0)
            builder.setPositiveButton(positiveButtonID, confirmListener);
        if (cancelButtonID != 0)
            builder.setNegativeButton(cancelButtonID, cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Handles the row popup's actions for one file. Each handled action returns true.
    private class RingtoneMenuListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * The row's file path, read when the menu opened: the adapter's cursor is shared by all
         * rows and moves whenever the list redraws or reloads.
         */
        final String filePath;

        private RingtoneMenuListener(final Cursor c) {
            filePath = c.getString(1);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            AppUtils.hideKeyboard(getCurrentFocus(), RingtoneSelect.this);

            // A row with no path consumes the click and does nothing.
            if (TextUtils.isEmpty(filePath)) {
                return true;
            }
            Logger.log("RingPath:", filePath);
            switch (item.getItemId()) {
                case R.id.play_music:
                    MusicPlayerFragment.show(RingtoneSelect.this, filePath, false);
                    actionTaken = true;
                    return true;
                case R.id.edit_music:
                    openTrimmer(filePath);
                    actionTaken = true;
                    return true;
                case R.id.share_music:
                    // A null share intent from the helper is reported to the user as a missing
                    // file.
                    Intent intent = AppUtils.createShareIntent(new File(filePath), RingtoneSelect.this);
                    if (intent == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(Intent.createChooser(intent, "Select app to share with"));
                    }

                    return true;
                case R.id.default_ringtone:
                    // Before Android 6.0, or once the grant is held, the ringtone is set right
                    // away. Otherwise the path waits in pendingRingtonePath while the user is
                    // asked to open the write-settings screen, and the answer comes back under
                    // request 1000.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || canWriteSettings()){
                        applyDefaultRingtone(filePath);
                    } else {
                        pendingRingtonePath = filePath;
                        showChoiceDialog(R.string.msg_you_need_wrtite_ringtone_settings, R.string.continueText, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestWriteSettings();
                            }
                        }, R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                    return true;
                case R.id.delete_msic:
                    // The callback must be registered before delete starts, so the list
                    // reloads afterwards.
                    DeleteFileActivity.setCallback(new DeleteFileActivity.Callback() {
                        @Override
                        public void onDeleted(Message msg) {
                            reloadCursor();
                        }
                    });
                    DeleteFileActivity.delete(RingtoneSelect.this, filePath);
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    // Builds the popup for one row. It isn't shown when the row's cursor is null or its path
    // column is null, so the listener is only created for a row with a path.
    private void showItemMenu(View v, int position) {
        final PopupMenu popup = new PopupMenu(RingtoneSelect.this, v);
        final MenuInflater inflater = popup.getMenuInflater();
        final Cursor c = (Cursor) adapter.getItem(position);
        if (c == null) {
            return;
        }
        c.getInt(10);

        inflater.inflate(R.menu.ringtone_menu, popup.getMenu());
        if (c.getString(1) == null) {
            return;
        }
        popup.setOnMenuItemClickListener(new RingtoneMenuListener(c));
        popup.show();
    }

    // Sets the file as the system ringtone through RingtoneUtils and shows a toast saying whether
    // it worked. The request-1000 branch in onActivityResult shows the same messages.
    private void applyDefaultRingtone(final String filePath){
        boolean success = RingtoneUtils.setAsRingtone(this, filePath);
        Toast.makeText(
                getApplicationContext(),
                success ? R.string.default_ringtone_success_message : R.string.default_ringtone_fail_message,
                Toast.LENGTH_SHORT
        ).show();
    }

    // Passes the path to TrimDoneActivity as the intent data. If starting it throws, the error is
    // ignored.
    private void openTrimmer(final String file) {
        try {
            final Intent intent = new Intent(this, TrimDoneActivity.class);
            intent.setData(Uri.parse(file));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    private void openAmplifier(final String filePath) {
        final Intent intent = new Intent(this, Amplifier.class);
        // A null path becomes an empty URI, because Uri.parse would throw on null.
        intent.setData(Uri.parse(filePath == null ? "" : filePath));
        startActivity(intent);
    }

    private void openAudioConverter(final String filePath) {
        final Intent intent = new Intent(this, AudioConverter.class);
        intent.setData(Uri.parse(filePath == null ? "" : filePath));
        startActivity(intent);
    }

    private void openMerger(final String filePath) {
        final Intent intent = new Intent(this, Merger.class);
        intent.setData(Uri.parse(filePath == null ? "" : filePath));
        startActivity(intent);
    }

    // The dialog can't be cancelled, so the user must press OK, which closes the activity.
    private void showStorageError(CharSequence errorMessage) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(errorMessage)
                .setPositiveButton(R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                )
                .setCancelable(false).show();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The adapter drops its cursor before the loader closes it, so the list never reads a
        // closed cursor.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        AppUtils.hideKeyboardFromActivity(this);
        return true;
    }

    // This is the activity-level listener. The search view set up in setupSearchView uses its own
    // listener instead.
    @Override
    public boolean onQueryTextChange(String newText) {
        reloadCursor();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Every item is enabled again each time the menu is prepared, undoing the disable done
        // when an item is selected.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(true);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad follows the activity's lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
        if (adView != null) {
            adView.resume();
        }
        if (needsRefresh) {
            needsRefresh = false;
            reloadCursor();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Collapsing clears the query through the collapse listener, so the list reloads without a
        // filter.
        if (actionTaken && searchItem != null) {
            searchItem.collapseActionView();
        }
        actionTaken = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseStatusEvent event) {
        // The event can arrive after the activity has started finishing. refreshAdBanner touches
        // views, so it is skipped then.
        if (isFinishing() || isDestroyed()) return;
        refreshAdBanner();
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause, so it stops before the activity leaves the
        // foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public boolean canWriteSettings() {
        // Before Android 6.0, WRITE_SETTINGS needs no runtime grant, so this check always passes
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return Settings.System.canWrite(this);
    }

    public void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens this app's own entry on the settings screen. The return is handled
        // under request 1000.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1000);
    }
}
