/*
 * Lets the user pick an output audio format for one media file, then hands an ffmpeg command to
 * MultiConvertActivity to convert it. The file path comes from the launching Intent's data string
 * and is scanned by MediaScanHelper. Once the file has audio, the convert button is enabled and
 * album art is looked up. Codec buttons spread over two radio groups map through codecFormats to a
 * format name, which MediaConfig turns into entries of the shared settings map; the settings
 * screen can also amend that map. Convert opens an export dialog whose record supplies the output
 * path and tags; the activity then starts the converter and finishes.
 */
package com.galvolix.mp3cutter.activity;

import audio.AudioLoader;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import app.ffmpeg.ClipInfo;
import app.ffmpeg.CommandList;
import app.export.ExportFileDialog;
import app.export.ExportRecord;
import app.media.AdUnitIds;
import app.media.DebouncedClickListener;
import app.media2.MediaScanHelper;
import app.res2.MusicPlayerFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolix.audiovideoconfig.AVUpdateConfigActivity;
import com.galvolix.audiovideoconfig.MediaConfig;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mp3cutter.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import logging.Logger;

public class AudioConverter extends BaseActivity {
    /**
     * Maps each codec radio button id to the format name passed to MediaConfig.buildAudioArgs and
     * to the export dialog; an id missing from this map yields null.
     */
    private static Map<Integer, String> codecFormats = new HashMap<Integer, String>() {{
        put(R.id.mp3_codec, "mp3");
        put(R.id.aac_codec, "aac");
        put(R.id.m4a_codec, "m4a");
        put(R.id.ogg_codec, "ogg");
        put(R.id.wav_codec, "wav");
        put(R.id.amr_codec, "amr");
        put(R.id.threeGP_codec, "3gp");
        put(R.id.flac_codec, "flac");
    }};
    @BindView(R.id.play) FrameLayout mBtnPlay;
    @BindView(R.id.first_group_codecs) RadioGroup mFirstGroupCodecs;
    @BindView(R.id.second_group_codecs) RadioGroup mSecondGroupCodecs;
    @BindView(R.id.ic_play) ImageView mPlayIcon;
    @BindView(R.id.btn_convert) TextView mBtnConvert;
    @BindView(R.id.album_art) ImageView mAudioArt;
    @BindView(R.id.change_settings_btn) Button mChangeOutSettings;
    AlertDialog dialog;
    /**
     * Id of the checked codec button; stays -1 until a file has loaded and mp3 is selected by
     * default.
     */
    private int selectedCodecId = -1;
    /**
     * Set while one group's listener clears the other group, so the callback this triggers on the
     * cleared group is ignored.
     */
    private boolean updatingCodecs = false;
    private AudioLoader audioFile;
    /**
     * Output settings as string pairs: filled by buildAudioArgs, merged with results from the
     * settings screen, and expanded to ffmpeg arguments in buildCommand.
     */
    private Map<String, String> settings = new HashMap<>();

    /**
     * Arguments go in this order: overwrite flag, one thread per available processor, input path,
     * -vn to drop any video stream, the settings-derived options, then title, artist and album
     * tags, with the output path last. The album tag is taken from the record's comment field.
     */
    private CommandList buildCommand(ExportRecord exportRecord) {
        CommandList.CommandBuilder commandBuilder = new CommandList.CommandBuilder();
        commandBuilder.addFlag("-y");
        commandBuilder.addOption("-threads",
                String.valueOf(Runtime.getRuntime().availableProcessors()));
        commandBuilder.addOption("-i", audioFile.getPath());
        commandBuilder.addFlag("-vn");
        commandBuilder.addOptions(MediaConfig.buildFfmpegArgs(settings));
        commandBuilder.addOption("-metadata", "title=" + exportRecord.title);
        commandBuilder.addOption("-metadata", "artist=" + exportRecord.artist);
        commandBuilder.addOption("-metadata", "album=" + exportRecord.comment);
        commandBuilder.addOption("-strict", "experimental");
        commandBuilder.addArg(exportRecord.filePath);

        return commandBuilder.build();
    }

    private void onConvertClicked() {
        showSaveDialog();
    }

    private void loadAudioFile(String path) {
        MediaScanHelper.scanWithDialog(this, new MediaScanHelper.ScanCallback() {
            @Override
            public void onSuccess(ClipInfo... clips) {
                // Only the first scanned clip is used; a clip without an audio stream is treated
                // like a failed read and closes the activity once the message goes away.
                ClipInfo clipInfo = clips[0];
                if (clipInfo.hasAudio()) {
                    audioFile = AudioLoader.from(AudioConverter.this, clipInfo);
                    onAudioLoaded();
                } else {
                    showMessage(getString(R.string.read_file_failed), true);
                }
            }

            @Override
            public void onFailure() {
                showMessage(getString(R.string.read_file_failed), true);
            }
        }, path);
    }

    private void loadAudioFromIntent() {
        loadAudioFile(getIntent().getDataString());
    }

    private void onAudioLoaded() {
        // Set default selection to MP3
        selectedCodecId = R.id.mp3_codec;
        mFirstGroupCodecs.check(R.id.mp3_codec);

        // RadioGroup.check does nothing when mp3 is already checked, so the settings are applied
        // explicitly here rather than left to the listener.
        applyCodecSettings();

        // For example, name "song" with extension "mp3" gives "song.mp3", and an empty extension
        // gives just "song".
        setToolbarTitle(audioFile.getName() + (!TextUtils.isEmpty(audioFile.getExtension()) ?
                "." + audioFile.getExtension() : ""));

        mPlayIcon.setVisibility(View.VISIBLE);
        // Convert is enabled only here, which keeps showSaveDialog, which reads audioFile, from
        // running before a file has loaded.
        mBtnConvert.setEnabled(true);

        new Handler().post(artLoader);
    }

    private void applyCodecSettings() {
        // Before a file has loaded, a codec change only updates selectedCodecId and leaves
        // settings untouched.
        if (audioFile == null) return;
        String format = codecFormats.get(selectedCodecId);
        MediaConfig.buildAudioArgs(format, settings);
        mChangeOutSettings.setText(getString(R.string.change));
    }

    private void resetPlayerState() {
        mAudioArt.setImageResource(R.drawable.audio_thumb);
        mPlayIcon.setVisibility(View.INVISIBLE);
        mBtnConvert.setEnabled(false);
    }

    // Looks up the album art of the loaded file and shows it
    private Runnable artLoader = new Runnable() {
        @Override
        public void run() {

            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");

            Cursor cursor = null;
            // Stays -1 if the query returns no cursor or throws, for example when no row matches
            // the path.
            long albumId = -1;
            try {
                cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Audio.Media.ALBUM_ID},
                        MediaStore.Audio.Media.DATA + "=?",
                        new String[] {audioFile.getPath()},
                        null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    albumId = cursor.getInt(0);
                    cursor.close();
                }
            } catch (Exception ignored) {
                if (cursor != null) {
                    cursor.close();
                }
            }

            final Uri uri = ContentUris.withAppendedId(artworkUri, albumId);

            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(AudioConverter.this)
                                .load(uri)
                                .error(R.drawable.audio_thumb)
                                .placeholder(R.drawable.audio_thumb)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(mAudioArt);
                    }
                });
            }
        }
    };

    private void showMessage(String message, boolean finish) {
        // Posted to the UI thread so scan callbacks can call this; finish=true closes the activity
        // when the dialog is dismissed or OK is pressed.
        runOnUiThread(new MessageDialogRunnable(this, message, finish));
    }

    /**
     * Builds a suggested export name. Everything from the last "-" plus saved_file_prefix onward
     * is dropped, the rest is cut to 15 chars, "AUD" is used if it is empty, and the suffix is
     * appended again. For example, "Track01" followed by the suffix and "2" becomes "Track01" plus
     * the suffix, so repeated conversions don't stack suffixes, and a 22-char name keeps only its
     * first 15.
     */
    private void showSaveDialog() {
        String saveExt = "-" + getString(R.string.saved_file_prefix);
        String file = audioFile.getName();
        int index = file.lastIndexOf(saveExt);
        if (index >= 0) {
            file = file.substring(0, index);
        }
        if (file.length() > 15) {
            file = file.substring(0, 15);
        }
        if (file.isEmpty()) {
            file = "AUD";
        }
        file = file + saveExt;

        String format = codecFormats.get(selectedCodecId);

        ExportFileDialog.showExportDialogWithMetaInfo(getFragmentManager(),
                "Mp3Cutter/Audio Converter", "converter", file, format, 0,
                new ExportFileDialog.OnExportListener() {
                    @Override
                    public void onExport(ExportRecord record) {
                        startConversion(record, "Mp3Cutter/Audio Converter");
                    }
                });
    }

    /**
     * Queues one conversion with the output path and the source duration in milliseconds cast to
     * int, then finishes so back navigation doesn't return here.
     */
    private void startConversion(ExportRecord record, String dir) {
        CommandList command = buildCommand(record);
        String outFile = record.filePath;
        long duration = audioFile.getDurationMs();

        MultiConvertActivity.ProcessBuilder builder =
                MultiConvertActivity.ProcessBuilder.create();
        builder.add(command, outFile, (int) duration, dir);
        Intent intent = MultiConvertActivity.createIntentWithBuilder(this, MainActivity.class,
                R.drawable.notification_mp3_cutter, AdUnitIds.getNativeAltAdUnitId(),
                AdUnitIds.getInterstitialAltAdUnitId(), AdUnitIds.getBannerAdUnitId(), builder);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 closes this screen; 103 is the request code used by the change-settings button in
        // onCreate.
        if (requestCode == 102) {
            finish();
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK && data != null && data.getDataString() != null) {
                String settingsJson = data.getDataString();
                // Returned keys overwrite matching entries in settings and other keys keep their
                // values; a null or empty result changes nothing.
                Map newSettings = MediaConfig.parseInfo(settingsJson);
                if (newSettings != null && !newSettings.isEmpty()) {
                    for (String key : (Set<String>) newSettings.keySet()) {
                        settings.put(key, (String) newSettings.get(key));
                    }
                }
                Logger.log("SettingsJson::", settingsJson);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_audio_converter);
        ButterKnife.bind(this);

        // Setup codec radio group listeners
        mFirstGroupCodecs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && !updatingCodecs) {
                    updatingCodecs = true;
                    mSecondGroupCodecs.clearCheck();
                    selectedCodecId = checkedId;
                    applyCodecSettings();
                }
                updatingCodecs = false;
            }
        });

        mSecondGroupCodecs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && !updatingCodecs) {
                    updatingCodecs = true;
                    mFirstGroupCodecs.clearCheck();
                    selectedCodecId = checkedId;
                    applyCodecSettings();
                }
                updatingCodecs = false;
            }
        });

        // Setup Convert button
        mBtnConvert.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onConvertClicked();
            }
        });

        // Convert stays disabled and the play icon hidden until onAudioLoaded, so nothing acts on
        // a missing audioFile.
        resetPlayerState();
        loadAudioFromIntent();

        mBtnPlay.setSoundEffectsEnabled(false);
        mBtnPlay.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (audioFile != null) {
                    MusicPlayerFragment.show(AudioConverter.this,
                            audioFile.getPath(), false);
                }
            }
        });

        mChangeOutSettings.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The edited settings come back in onActivityResult under request code 103.
                AVUpdateConfigActivity.start(AudioConverter.this, 2,
                        settings, false, 103);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is set by MessageDialogRunnable; dismissing a showing failure dialog here
        // also finishes the activity through DismissListener.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
