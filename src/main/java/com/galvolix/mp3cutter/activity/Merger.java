/*
 * Lets the user build an ordered list of audio files and turn it into one output file with an
 * ffmpeg command that a separate conversion screen runs. Files come from the launching intent's
 * data or from a picker result. A scan helper probes them and appends them to the adapter behind
 * the drag-and-drop list. The merge button opens a dialog for the output codec, join or mix, and
 * optional crossfade; these choices live in the options map and the selectedCodecId and
 * crossfadeEnabled fields. After the export dialog, buildFfmpegCommand reads the adapter order and
 * those fields, and the activity finishes once the converter starts.
 */
package com.galvolix.mp3cutter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.audiovideoconfig.AVUpdateConfigActivity;
import com.galvolix.audiovideoconfig.MediaConfig;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.dialog.AudioCrossfadeDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import adapters.AudioListAdapter;
import audio.AudioLoader;
import base.BaseActivity;
import app.media.AdUnitIds;
import app.media.AppUtils;
import app.media.DebouncedClickListener;
import events.PurchaseStatusEvent;
import app.export.ExportFileDialog;
import app.export.ExportRecord;
import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.res2.MusicPlayerFragment;
import purchase.PurchaseManager;
import app.media2.MediaScanHelper;
import app.util.DisplayUtils;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Merger extends BaseActivity {

    /**
     * Radio button IDs that belong to the first codec group; showFormatDialog uses membership here
     * to decide which group gets the initial check.
     */
    private static final List lossyCodecIds = new ArrayList() {
        {
            add(R.id.mp3_codec);
            add(R.id.aac_codec);
            add(R.id.m4a_codec);
        }
    };

    /**
     * Radio button IDs of the second codec group, the counterpart of lossyCodecIds.
     */
    private static final List losslessCodecIds = new ArrayList() {
        {
            add(R.id.ogg_codec);
            add(R.id.wav_codec);
            add(R.id.flac_codec);
        }
    };

    /**
     * Maps a codec radio button ID to the extension name passed to MediaConfig.buildAudioArgs;
     * every ID in the two lists above has an entry.
     */
    private static Map<Integer, String> codecExtensions = new HashMap<Integer, String>() {
        {
            put(R.id.mp3_codec, "mp3");
            put(R.id.aac_codec, "aac");
            put(R.id.m4a_codec, "m4a");
            put(R.id.ogg_codec, "ogg");
            put(R.id.wav_codec, "wav");
            put(R.id.flac_codec, "flac");
        }
    };

    @BindView(R.id.btn_merge)
    LinearLayout mMerge;

    @BindView(R.id.d_list)
    DynamicListView mDList;

    AlertDialog messageDialog;
    private AudioListAdapter adapter;
    private AdView adView;

    private AlertDialog formatDialog;
    /**
     * Encoder settings shared by applyCodecSettings, the settings screen result and
     * buildFfmpegCommand; later writes for the same key overwrite earlier ones.
     */
    private Map<String, String> options = new HashMap<String, String>();
    /**
     * Set while one codec group clears the other, so the clearing does not in turn change the
     * selection from the other group's listener.
     */
    private boolean updatingCodec = false;
    /**
     * Checked codec radio button ID, or -1 before any choice; -1 is replaced by the mp3 ID before
     * it is looked up.
     */
    private int selectedCodecId = -1;
    /**
     * True only while the join mode is chosen and the crossfade box is checked; it is reset each
     * time the format dialog opens.
     */
    private boolean crossfadeEnabled = false;

    /**
     * Builds the full ffmpeg argument list from the adapter's current order, so input index k is
     * list position k and every filter label below depends on that match.
     */
    private CommandList buildFfmpegCommand(MergeMode mergeMode, ExportRecord exportRecord) {
        // One encoder thread per available processor, passed as the -threads value.
        int threads = Runtime.getRuntime().availableProcessors();

        CommandList.CommandBuilder commandBuilder = new CommandList.CommandBuilder();
        commandBuilder.addFlag("-y");
        commandBuilder.addOption("-threads", "" + threads);
        for (AudioLoader audio : adapter.getItems()) {
            commandBuilder.addOption("-i", audio.getPath());
        }
        // Number of inputs; the concat and amix counts must equal the number of -i options added
        // above.
        int inputCount = adapter.getCount();
        String trimFilters = "";
        String mixAudioFilter;
        if (mergeMode == MergeMode.JOIN) {
            // Chains pairwise crossfades: with three inputs it yields
            // [0:a][1:a]acrossfade...[a0];[a0][2:a]acrossfade...[out], and with two inputs a
            // single [0:a][1:a]acrossfade...[out].
            if (crossfadeEnabled) {
                StringBuilder builder = new StringBuilder();
                int i = 0;
                for (AudioLoader audio : adapter.getItems()) {
                    // The first input has no predecessor to fade from, so it only advances the
                    // counter.
                    if (i == 0) {
                        i++;
                        continue;
                    }
                    // The second input fades from raw input 0; each later one fades from the label
                    // produced by the step before, a(i-2).
                    if (i == 1)
                        builder.append(String.format(Locale.US, "[0:a]"));
                    else
                        builder.append(String.format(Locale.US, "[a%d]", i - 2));
                    // Duration, overlap flag and both curves come from the settings
                    // AudioCrossfadeDialog loaded; overlap true becomes o=1.
                    builder.append(String.format(Locale.US,
                            "[%1$d:a]acrossfade=d=%2$d:o=%3$d:c1=%4$s:c2=%5$s", i, AudioCrossfadeDialog.getDuration(),
                            AudioCrossfadeDialog.isOverlap() ? 1 : 0,
                            AudioCrossfadeDialog.getCurve1(), AudioCrossfadeDialog.getCurve2()));
                    // The last pair writes to [out], which the -map option selects; every earlier
                    // pair gets a label for the next step.
                    if (i == inputCount - 1) {
                        builder.append("[out]");
                    } else {
                        builder.append(String.format(Locale.US, "[a%d];", i - 1));
                    }
                    i++;
                }
                mixAudioFilter = builder.toString();
            } else {
                StringBuilder trimmedLabels = new StringBuilder();
                int index = 0;
                for (AudioLoader audio : adapter.getItems()) {
                    String output = "[a" + index + "]";
                    // Each input is trimmed to its probed length; a duration of 90500 ms gives
                    // end=90.5 seconds and the label [a0] for the first input.
                    trimFilters += ("[" + index + ":a]" + "atrim=start=" + 0 + ":end=" + audio.getDurationMs() / 1000f
                            + output + ";");
                    trimmedLabels.append(output);
                    index++;
                }
                // concat joins the trimmed streams back to back in list order, so the on-screen
                // order after drag and drop is the output order. inputCount must equal the number of
                // [aX] labels.
                mixAudioFilter = trimFilters + trimmedLabels.toString() + "concat=n=" + inputCount + ":v=0:a=1[out]";
            }
        } else {
            // Mix mode trims each input the same way and then overlays them all.
            StringBuilder trimmedLabels = new StringBuilder();
            int index = 0;
            for (AudioLoader audio : adapter.getItems()) {
                String output = "[a" + index + "]";
                trimFilters += ("[" + index + ":a]" + "atrim=start=" + 0 + ":end=" + audio.getDurationMs() / 1000f
                        + output + ";");
                trimmedLabels.append(output);
                index++;
            }
            // duration=longest keeps the mix as long as the longest input, which matches
            // getOutputDuration's maximum for this mode.
            mixAudioFilter = trimFilters + trimmedLabels + "amix=inputs=" + inputCount + ":duration=longest[out]";
        }
        // -vn drops any video stream, so only the filtered audio is written.
        commandBuilder.addFlag("-vn");
        commandBuilder.addOption("-filter_complex", mixAudioFilter);
        commandBuilder.addOption("-map", "[out]");
        // Codec and quality arguments come from the options map that applyCodecSettings and the
        // settings screen fill.
        commandBuilder.addOptions(MediaConfig.buildFfmpegArgs(options));
        commandBuilder.addOption("-metadata", "title=" + exportRecord.title);
        commandBuilder.addOption("-metadata", "artist=" + exportRecord.artist);
        // The album tag is filled from the export record's comment field.
        commandBuilder.addOption("-metadata", "album=" + exportRecord.comment);
        commandBuilder.addOption("-strict", "experimental");
        // The output path must be the last argument, after every option.
        commandBuilder.addArg(exportRecord.filePath);
        return commandBuilder.build();
    }

    /**
     * Hands one command to the conversion screen together with its output path, expected length
     * and label, and then closes this screen.
     */
    private void startConversion(MergeMode mergeMode, ExportRecord exportRecord, String message) {
        CommandList commandList = buildFfmpegCommand(mergeMode, exportRecord);
        String outputPath = exportRecord.filePath;
        // The expected duration in milliseconds is cast to int for the process builder, presumably
        // so it can track progress.
        long duration = getOutputDuration(mergeMode);
        MultiConvertActivity.ProcessBuilder processBuilder = MultiConvertActivity.ProcessBuilder.create();
        processBuilder.add(commandList, outputPath, (int) duration, message);
        Intent intent = MultiConvertActivity.createIntentWithBuilder(this, MainActivity.class,
                R.drawable.notification_mp3_cutter, AdUnitIds.getNativeAltAdUnitId(),
                AdUnitIds.getInterstitialAltAdUnitId(), AdUnitIds.getBannerAdUnitId(), processBuilder);
        startActivity(intent);
        finish();
    }

    /**
     * Probes the given path or paths with a progress dialog and turns each probed clip that has
     * audio into a list item.
     */
    private void loadInputFiles(String filePath) {
        MediaScanHelper.scanWithDialog(this, new MediaScanHelper.ScanCallback() {
            @Override
            public void onFailure() {
                showMessageDialog(getString(R.string.read_file_failed), false);
            }

            @Override
            public void onSuccess(ClipInfo... clipInfos) {
                List<AudioLoader> audioLoaders = new ArrayList<AudioLoader>();
                for (ClipInfo clipInfo : clipInfos) {
                    // Null clips and clips without audio are skipped instead of failing the whole
                    // batch.
                    if (clipInfo == null || !clipInfo.hasAudio())
                        continue;
                    AudioLoader audioLoader = AudioLoader.from(Merger.this, clipInfo);
                    audioLoader.setPath(clipInfo.path);
                    audioLoader.setTitle(AppUtils.getTitleForPath(Merger.this, clipInfo.path));
                    audioLoader.setAudioBitrate(clipInfo.audioBitrate);
                    audioLoader.setAudioCodec(clipInfo.audioCodec);
                    audioLoader.setDurationMs(clipInfo.durationMs);
                    audioLoader.setDuration(clipInfo.duration);
                    audioLoader.setAudioChannels(clipInfo.audioChannels);
                    audioLoader.setSampleRate(clipInfo.audioSampleRate);
                    audioLoader.setFileSize(new File(clipInfo.path).length());
                    String fileExt = DisplayUtils.getFileExtension(clipInfo.path);
                    // The extension helper returns the name with its dot, so ".mp3" becomes "mp3";
                    // a lone "." or an empty value stays as it is.
                    if (!TextUtils.isEmpty(fileExt) && fileExt.length() > 1) {
                        // Remove the leading dot.
                        fileExt = fileExt.substring(1);
                    }
                    audioLoader.setFormat(fileExt);
                    // The album ID stays -1 when the media store has no row for this path or the
                    // query throws.
                    long albumId = -1;
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.AudioColumns.ALBUM_ID},
                                MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{audioLoader.getPath()}, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            // On an empty cursor getInt throws, the catch closes the cursor and
                            // the ID stays -1.
                            albumId = cursor.getInt(0);
                            cursor.close();
                        }
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    audioLoader.setAlbumId(albumId);
                    audioLoaders.add(audioLoader);
                }
                // The picked clips that have audio are added after the current items; when none
                // has, the current items are kept and an error is shown.
                if (audioLoaders.isEmpty()) {
                    showMessageDialog(getString(R.string.read_file_failed), false);
                } else {
                    audioLoaders.addAll(0, adapter.getItems());
                    adapter.setItems(audioLoaders);
                }
            }
        }, filePath);
    }

    /**
     * Expected output length in milliseconds: join adds every clip (30000 + 45000 = 75000) and mix
     * takes the longest (45000), with null items skipped.
     */
    private long getOutputDuration(final MergeMode mergeMode) {
        long duration = 0L;
        for (AudioLoader audioPlay : adapter.getItems()) {
            if (audioPlay == null)
                continue;
            if (mergeMode == MergeMode.JOIN) {
                duration += audioPlay.getDurationMs();
            } else {
                if (audioPlay.getDurationMs() > duration) {
                    duration = audioPlay.getDurationMs();
                }
            }
        }
        return duration;
    }

    /**
     * Shows a freshly loaded banner in place of the toolbar when ads apply, and otherwise shows
     * the toolbar and tears down the banner.
     */
    private void refreshAdBanner() {
        View toolBar = findViewById(R.id.toolbar);
        LinearLayout adLayout = findViewById(R.id.ad_layout);
        if (PurchaseManager.getInstance(this).shouldShowAds()) {
            toolBar.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The old banner is destroyed and the layout emptied before a new one is added, so
            // repeated purchase events never stack banners.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this);
            adView.setAdUnitId(AdUnitIds.getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.removeAllViews();
            adLayout.addView(adView);
            adView.loadAd(adRequest);
        } else {
            toolBar.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * When the activity was opened with a file, codec defaults are set first so that options
     * already holds audio arguments before the scan adds items.
     */
    private void handleIncomingFile() {
        String filePath = getIntent().getDataString();
        if (!TextUtils.isEmpty(filePath)) {
            applyCodecSettings();
            loadInputFiles(filePath);
        }
    }

    /**
     * Falls back to mp3 when nothing is chosen and rewrites the audio arguments in options for the
     * chosen extension.
     */
    private void applyCodecSettings() {
        if (selectedCodecId == -1) {
            selectedCodecId = R.id.mp3_codec;
        }
        String codec = codecExtensions.get(selectedCodecId);
        MediaConfig.buildAudioArgs(codec, options);
    }

    /**
     * Asks for export name and tags with a timestamp default name and the current format, then
     * starts conversion with the chosen record.
     */
    private void startProcessing(final MergeMode mergeMode) {
        String defaultFilenamePrefix = "AUD-" + System.currentTimeMillis();
        String format = options.get("ARG_AUDIO_FORMAT");
        // The same label is used for the export dialog and the conversion job, with the mode
        // picking "Audio Merger" or "Audio Mix".
        final String message = "Mp3Cutter/" + (mergeMode == MergeMode.JOIN ? "Audio Merger" : "Audio Mix");
        ExportFileDialog.showExportDialogWithMetaInfo(getFragmentManager(), message,
                (mergeMode == MergeMode.JOIN ? "merger" : "mixer"), defaultFilenamePrefix, format, 0,
                new ExportFileDialog.OnExportListener() {
                    @Override
                    public void onExport(ExportRecord exportRecord) {
                        startConversion(mergeMode, exportRecord, message);
                    }
                });
    }

    /**
     * Opens the ringtone picker in content-picking mode; its result comes back under request code
     * 300 in onActivityResult.
     */
    private void openAudioPicker() {
        Intent filePicker = new Intent(this, RingtoneSelect.class);
        filePicker.putExtra(RingtoneSelect.EXTRA_GET_CONTENT, true);
        filePicker.putExtra("ACTION_TYPE", 2);
        startActivityForResult(filePicker, 300);
    }

    /**
     * Wires the list: footer add button, merge button, swipe-to-dismiss, long-press dragging and
     * tap-to-preview.
     */
    private void setupList() {
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate
                (R.layout.d_list_footer, null);
        // The footer sits after the last item, so its position equals adapter.getCount().
        mDList.addFooterView(footerView);
        mMerge.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (adapter.getItems() != null) {
                    // The refresh runs before the count is checked, so the two-item minimum
                    // applies to the refreshed list.
                    adapter.refresh();
                    if (adapter.getCount() < 2) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.choose_files_to_merge), Toast.LENGTH_LONG).show();
                    } else {
                        showFormatDialog();
                    }
                }
            }
        });
        footerView.findViewById(R.id.add_item).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openAudioPicker();
            }
        });
        adapter = new AudioListAdapter(this);
        mDList.setAdapter(adapter);
        mDList.enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
                // Positions arrive highest first, so each removal leaves the lower positions still
                // valid.
                for (int position : reverseSortedPositions) {
                    adapter.removeAt(position);
                }
            }
        });
        mDList.setDismissableManager(new DismissableManager() {
            @Override
            public boolean isDismissable(long stableId, int n) {
                // Only item rows can be swiped away; the footer position, equal to the count, is
                // excluded.
                return n < adapter.getCount();
            }
        });
        mDList.enableDragAndDrop();
        mDList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    mDList.startDragging(position);
                }
                // Returning true consumes the long press so that it does not also count as a
                // click.
                return true;
            }
        });

        mDList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the footer row can give no item, which the null check treats as nothing
                // to play.
                final AudioLoader audioPlay = (AudioLoader) adapter.getItem(position);
                if (audioPlay == null)
                    return;
                final String filePath = audioPlay.getPath();
                MusicPlayerFragment.show(Merger.this, filePath, false);
                File file = new File(filePath);
                // A file deleted since it was added is dropped from the list after the player is
                // asked to show it.
                if (!file.exists()) {
                    adapter.removeAt(position);
                }
            }
        });
    }

    /**
     * Rebuilds the format dialog each time, resetting the codec to mp3, the mode to join and
     * crossfade to off.
     */
    private void showFormatDialog() {
        if (formatDialog != null) {
            formatDialog.dismiss();
        }
        selectedCodecId = R.id.mp3_codec;
        // Reloads the crossfade settings so a later command uses the latest saved values.
        AudioCrossfadeDialog.loadSettings();
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.audio_merge_format_choice_dialog, null);
        final Button crossfadeConfigureBtn = dialogView.findViewById(R.id.crossfade_configure);
        final CheckBox chkCrossfade = dialogView.findViewById(R.id.chk_crossfade);
        final LinearLayout toggleCrossfade = dialogView.findViewById(R.id.toggle_crossfade);
        crossfadeConfigureBtn.setEnabled(false);
        crossfadeEnabled = false;
        chkCrossfade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The configure button and the crossfadeEnabled field both follow the checkbox
                // state.
                crossfadeConfigureBtn.setEnabled(chkCrossfade.isChecked());
                crossfadeEnabled = chkCrossfade.isChecked();
            }
        });
        toggleCrossfade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkCrossfade.toggle();
            }
        });
        crossfadeConfigureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioCrossfadeDialog.show(Merger.this);
            }
        });

        final RadioGroup firstGroup = dialogView.findViewById(R.id.first_group_codecs);
        final RadioGroup secondGroup = dialogView.findViewById(R.id.second_group_codecs);
        final RadioGroup processingType = dialogView.findViewById(R.id.processing_type_grp);
        dialogView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still calls applyCodecSettings, so options matches the codec that was
                // checked when the dialog closed.
                if (formatDialog != null) {
                    formatDialog.dismiss();
                }
                applyCodecSettings();
            }
        });
        dialogView.findViewById(R.id.continue_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formatDialog != null) {
                    formatDialog.dismiss();
                }
                // Any checked ID other than the join button is treated as mix.
                int checkedId = processingType.getCheckedRadioButtonId();
                startProcessing(checkedId == R.id.join ? MergeMode.JOIN : MergeMode.MIX);
            }
        });
        dialogView.findViewById(R.id.change_settings_btn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the full encoder settings with the current options; its result returns
                // under request code 103 and is merged into options.
                AVUpdateConfigActivity.start(Merger.this, 2, options, false, 103);
            }
        });
        firstGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The two codec groups behave as one choice: a check in one clears the other, and
                // clearCheck reports -1, which is ignored.
                if (checkedId != -1 && !updatingCodec) {
                    updatingCodec = true;
                    secondGroup.clearCheck();
                    selectedCodecId = checkedId;
                    applyCodecSettings();
                }
                updatingCodec = false;
            }
        });
        secondGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && !updatingCodec) {
                    updatingCodec = true;
                    firstGroup.clearCheck();
                    selectedCodecId = checkedId;
                    applyCodecSettings();
                }
                updatingCodec = false;
            }
        });
        processingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode always unchecks crossfade, and crossfade can only be enabled in
                // join mode.
                chkCrossfade.setChecked(false);
                chkCrossfade.setEnabled(checkedId == R.id.join);
                toggleCrossfade.setEnabled(chkCrossfade.isEnabled());
            }
        });

        if (selectedCodecId == -1) {
            selectedCodecId = R.id.mp3_codec;
        }
        // Chooses which group to check from the selected ID; checking fires that group's listener,
        // which applies the codec settings.
        if (lossyCodecIds.contains(selectedCodecId)) {
            firstGroup.check(selectedCodecId);
        } else {
            secondGroup.check(selectedCodecId);
        }
        // Checking join here fires the mode listener, which enables the crossfade controls.
        processingType.check(R.id.join);
        formatDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth).setView(dialogView).create();
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            formatDialog.show();
        }
    }

    /**
     * Shows an OK message on the UI thread, so callers on any thread can use it; with
     * finishOnDismiss set, closing it ends the activity.
     */
    private void showMessageDialog(final String message, final boolean finishOnDismiss) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Merger.this);
                builder.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnDismiss) {
                            finish();
                        }
                    }
                }).setCancelable(true);
                messageDialog = builder.create();
                // The dismiss listener also covers a back press or tap outside, since the dialog
                // is cancelable.
                messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (finishOnDismiss) {
                            finish();
                        }
                    }
                });
                if (!isFinishing()) {
                    messageDialog.show();
                }
            }
        };
        runOnUiThread(runnable);
    }

    /**
     * Purchase changes are delivered on the main thread and decide again whether the banner is
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseStatusEvent event) {
        refreshAdBanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 300 is the audio picker; its data string is scanned and appended to the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            if (data != null) {
                String filePath = data.getDataString();
                loadInputFiles(filePath);
            }
        } else if (requestCode == 301) {
            finish();
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getDataString() != null) {
                // Parsed settings from the configuration screen overwrite matching keys in options
                // and keep all other keys.
                Map map = MediaConfig.parseInfo(data.getDataString());
                if (map != null && !map.isEmpty()) {
                    for (Object key : map.keySet()) {
                        options.put((String) key, (String) map.get(key));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_merge_list);
        ButterKnife.bind(this);
        // Crossfade settings are loaded before setupList and handleIncomingFile, so they are in
        // place before any command is built.
        AudioCrossfadeDialog.loadSettings();
        setupList();
        PurchaseManager.init(this);
        refreshAdBanner();
        handleIncomingFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A message dialog still open is dismissed here along with the banner.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        PurchaseManager.release(this);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // The banner is paused before the superclass call and resumed after it.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (adapter != null) {
            // The list is refreshed on every resume, for example after returning from the picker
            // or the player.
            adapter.refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * JOIN plays the clips one after another, with an optional crossfade; MIX plays them all at
     * once.
     */
    enum MergeMode {
        JOIN, MIX
    }
}
