/*
 * Lets the user edit video or audio conversion settings and returns them to the caller as JSON. A
 * caller launches it through start, which turns its settings map into intent extras. onCreate
 * reads those extras, binds the views in initVideoViews and initAudioViews, then fills them. Each
 * selection change refreshes the controls that depend on it, in this order: container, then codec,
 * then frame size, rotation and audio format, then the audio format's bitrate, bit depth, sample
 * rate and channel lists. submitResult reads the spinners, checks the frame rate, and finishes
 * with RESULT_OK, putting the JSON text in the result intent's data URI.
 */
package com.galvolix.audiovideoconfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.galvolix.audiovideoconfig.MediaConfig.AudioTables;
import com.galvolix.audiovideoconfig.MediaConfig.VideoQuality;
import com.galvolix.audiovideoconfig.MediaConfig.VideoTables;

import base.BaseActivity;
import common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result stays RESULT_CANCELED, set in onCreate, unless submitResult finishes with a valid
 * JSON payload.
 */
public class AVUpdateConfigActivity extends BaseActivity {

    /**
     * Keys read back from the intent extras. start copies the caller's map keys verbatim, so a
     * setting is picked up only when its map key equals one of these strings.
     */
    private static final String ARG_FORMAT_EDITABLE = "ARG_FORMAT_EDITABLE";
    private static final String ARG_MEDIA_TYPE = "ARG_MEDIA_TYPE";
    private static final String ARG_VIDEO_QUALITY = "ARG_VIDEO_QUALITY";
    private static final String ARG_VIDEO_CODEC = "ARG_VIDEO_CODEC";
    private static final String ARG_VIDEO_FORMAT = "ARG_VIDEO_FORMAT";
    private static final String ARG_VIDEO_HAS_AUDIO = "ARG_VIDEO_HAS_AUDIO";
    private static final String ARG_AUDIO_IN_VIDEO_IS_LOCKED = "ARG_AUDIO_IN_VIDEO_IS_LOCKED";
    private static final String ARG_VIDEO_FRAME_RATE = "ARG_VIDEO_FRAME_RATE";
    private static final String ARG_AUDIO_FORMAT = "ARG_AUDIO_FORMAT";
    private static final String ARG_BITRATE_MODE = "ARG_BITRATE_MODE";
    private static final String ARG_ORIGINAL_VIDEO_FRAME_SIZE = "ARG_ORIGINAL_VIDEO_FRAME_SIZE";
    /**
     * Read in onCreate into canToggleAudio. When false, the video's has-audio choice cannot be
     * toggled.
     */
    private static final String ARG_VIDEO_Can_HAS_AUDIO = "ARG_VIDEO_Can_HAS_AUDIO";
    private NestedScrollView scrollView;
    private Spinner videoFormatSpinner;
    private Spinner codecSpinner;
    private Spinner frameSizeSpinner;
    private Spinner rotationSpinner;
    private Spinner qualitySpinner;
    private EditText frameRateEdit;
    private LinearLayout audioLayout;
    private CheckBox hasAudioCheck;
    private Spinner audioFormatSpinner;
    private LinearLayout bitrateLayout;
    private RadioGroup bitrateModeGroup;
    private RadioButton cbrRadio;
    private RadioButton vbrRadio;
    private Spinner bitrateSpinner;
    private LinearLayout bitDepthLayout;
    private Spinner bitDepthSpinner;
    private Spinner sampleRateSpinner;
    private Spinner channelsSpinner;
    private TextView videoFormatLabel;
    private TextView audioFormatLabel;
    /**
     * Set from ARG_MEDIA_TYPE and stays 0 when the intent has no extras. The code only compares it
     * with 1 (video) and 2 (audio).
     */
    private int mediaType;
    /**
     * Combined with ARG_AUDIO_IN_VIDEO_IS_LOCKED in initAudioViews to decide whether the has-audio
     * container reacts to clicks.
     */
    private boolean canToggleAudio = true;
    /**
     * When false, the format spinner for the current media type is hidden and a label showing the
     * selected format is shown instead.
     */
    private boolean formatEditable = true;


    /**
     * Media type 1 means video and 2 means audio. The caller's settings become string extras, next
     * to the media type and whether the format may be changed.
     */
    public static void start(Activity activity, int mediaType, Map settings, boolean formatEditable, int requestCode) {
        // A null activity is rejected before any extras are built.
        if (activity == null) {
            throw new IllegalArgumentException();
        }

        Bundle data = new Bundle();
        // A null map adds no settings. Each value passes through String.valueOf, so a null value
        // is stored as "null" and a number such as 30 as "30". A key that is not a String throws
        // ClassCastException.
        for (Object key : settings == null ? Collections.emptySet() : settings.keySet()) {
            data.putString((String) key, String.valueOf(settings.get(key)));
        }
        // Media type and the editable flag are written after the map entries, so they replace any
        // map entry with the same key.
        data.putInt(ARG_MEDIA_TYPE, mediaType);
        data.putBoolean(ARG_FORMAT_EDITABLE, formatEditable);

        Intent intent = new Intent(activity, AVUpdateConfigActivity.class);
        intent.putExtras(data);
        // The outcome reaches the caller's onActivityResult under requestCode. On success the data
        // URI's string form is the JSON built in submitResult.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the frame size spinner entries, and always puts the no-change entry first. With
     * h.263, a missing or unparsable original size, or an unparsable resolved size, the codec's
     * size table follows it unchanged. When the resolved size's ratio rounds to the same two
     * decimals as 1.777777778, that size is inserted second. Otherwise each table size is followed
     * by a copy adjusted to the resolved ratio. Besides the parameter, this also reads
     * codecSpinner's current selection.
     */
    private List frameSizeOptions(String selectedCodec) {
        // A null codec is normalized as an empty string.
        final String codec = VideoTables.normalizeCodec(selectedCodec == null ? "" : selectedCodec);

        // Copied into a new ArrayList, so the entries inserted below change only this copy.
        // Orientation is taken from the original size extra.
        final List<String> base = new ArrayList<>(VideoTables.sizesFor(codec, MediaConfig.resolveOrientation(getIntent().getStringExtra(ARG_ORIGINAL_VIDEO_FRAME_SIZE))));
        // h.263 sizes are offered as the table gives them, without any ratio adjustment.
        if ("h.263".equalsIgnoreCase(codec)) {
            base.add(0, getString(R.string.no_change));
            return base;
        }

        String originalRaw = getIntent().getStringExtra(ARG_ORIGINAL_VIDEO_FRAME_SIZE);
        if (TextUtils.isEmpty(originalRaw)) {
            base.add(0, getString(R.string.no_change));
            return base;
        }
        Point originalPt = MediaConfig.parseSize(originalRaw);
        if (originalPt == null) {
            base.add(0, getString(R.string.no_change));
            return base;
        }

        // The size MediaConfig.resolveVideoSize derives from the original for the codec now shown
        // in codecSpinner. It sets both the ratio used below and the second entry of the list.
        String mediumRaw = MediaConfig.resolveVideoSize(originalRaw, (String) codecSpinner.getSelectedItem());
        Point maxPt = MediaConfig.parseSize(mediumRaw);
        if (maxPt == null) {
            base.add(0, getString(R.string.no_change));
            return base;
        }

        // Uses long side over short side, so the ratio does not depend on orientation. For
        // example, 1080x1920 gives maxWidth 1920 and maxHeight 1080.
        int maxWidth = Math.max(maxPt.x, maxPt.y);
        int maxHeight = Math.min(maxPt.x, maxPt.y);
        // Multiplying by 1.0 forces floating-point division. 1920/1080 gives 1.7777… rather than
        // the integer 1.
        double maxRatio = maxWidth / (maxHeight * 1.0);
        String ori = String.format(Locale.US, "%.2f", 1.777777778);
        String max = String.format(Locale.US, "%.2f", maxRatio);

        // Both values are compared as two-decimal strings, so close ratios count as equal. For
        // example, 1920x1080 formats to "1.78", the same as the fixed value.
        if (ori.equals(max)) {
            base.add(0, getString(R.string.no_change));
            base.add(1, String.format(Locale.US, getString(R.string.frame_size_format), maxPt.x, maxPt.y));
            return base;
        }

        // Each mapped size keeps one side of the resolved table size and derives the other from
        // maxRatio.
        List<String> mapped = new ArrayList<>();
        for (String original : base) {
            String medium = MediaConfig.resolveVideoSize(original, (String) codecSpinner.getSelectedItem());
            Point pt = MediaConfig.parseSize(medium);
            // A table entry whose resolved size cannot be parsed produces no mapped entry.
            if (pt == null) {
                continue;
            }

            int width;
            int height;
            // Portrait keeps the width and stretches the height: 720x1280 with maxRatio 1.5
            // becomes 720x1080. Landscape keeps the height: 1280x720 becomes 1080x720. The cast
            // truncates any fraction.
            if (MediaConfig.resolveOrientation(medium) == VideoTables.Orientation.PORTRAIT) {
                width = pt.x;
                height = (int) ((width) * maxRatio);
            } else {
                height = pt.y;
                width = (int) ((height) * maxRatio);
            }

            // For h.264 both sides are rounded down to an even number through integer division,
            // e.g. 1081 becomes 1080.
            if ("h.264".equalsIgnoreCase(codec)) {
                if (width % 2 != 0) {
                    width = (width / 2) * 2;
                }
                if (height % 2 != 0) {
                    height = (height / 2) * 2;
                }
            }

            // Mapped entries use the plain "WxH" form, not the frame_size_format resource.
            mapped.add(String.format(Locale.US, "%dx%d", width, height));
        }

        List<String> frameSizes = new ArrayList<>();
        // Pairs base and mapped by index, so each table size is directly followed by its
        // ratio-adjusted counterpart.
        for (int i = 0; i < base.size(); ++i) {
            frameSizes.add(base.get(i));
            frameSizes.add(mapped.get(i));
        }
        // Final order: no change, the resolved size, then the table/adjusted pairs.
        frameSizes.add(0, getString(R.string.no_change));
        frameSizes.add(1, String.format(Locale.US, getString(R.string.frame_size_format), maxPt.x, maxPt.y));
        return frameSizes;
    }

    /**
     * Serializes the current selections into JSON. An out-of-range or unparsable frame rate shows
     * a toast and returns without finishing, which keeps the screen open. A JSONException finishes
     * with RESULT_CANCELED.
     */
    private void submitResult() {
        JSONObject finalJson = new JSONObject();

        try {
            // Only media type 1 sets is_video to true.
            finalJson.put("is_video", mediaType == 1);
            //process video_info
            if (mediaType == 1) {

                String format = (String) videoFormatSpinner.getSelectedItem();
                // The spinner shows the codec's display name. The JSON receives the name produced
                // by VideoTables.toFfmpegName.
                String codec = VideoTables.toFfmpegName((String) codecSpinner.getSelectedItem());
                boolean hasAudio = hasAudioCheck.isChecked();
                String frameSize = (String) frameSizeSpinner.getSelectedItem();// keep only the text before the first space
                // No change becomes "N/A". The original-size entry takes the lowercased original
                // extra. Any other entry keeps its text before the first space. In both cases the
                // result is trimmed.
                if (!getString(R.string.no_change).equalsIgnoreCase(frameSize)) {
                    if (getString(R.string.original_frame_size).equalsIgnoreCase(frameSize)) {
                        frameSize = getIntent().getStringExtra(ARG_ORIGINAL_VIDEO_FRAME_SIZE).toLowerCase().split(" ")[0];
                    } else {
                        frameSize = frameSize.split(" ")[0];
                    }
                    frameSize = frameSize.trim();
                } else {
                    frameSize = "N/A";
                }

                // Maps the spinner position to a VideoQuality constant by ordinal, so
                // R.array.video_qualities must list its entries in the enum's order.
                String quality = VideoQuality.values()[qualitySpinner.getSelectedItemPosition()].toString();

                //frameRate
                String frameRate = frameRateEdit.getText().toString().trim();
                // Accepts 1 to 30 inclusive. Empty text or text such as "abc" fails to parse and
                // shows the same range toast.
                try {
                    float value = Float.parseFloat(frameRate);
                    if (value < 1f || value > 30f) {
                        showToast(getString(R.string.frame_rate_range_error, MediaConfig.minFrameRateText, MediaConfig.maxFrameRateText));
                        return;
                    }
                } catch (NumberFormatException e) {
                    showToast(getString(R.string.frame_rate_range_error, MediaConfig.minFrameRateText, MediaConfig.maxFrameRateText));
                    return;
                }

                String rotation = (String) rotationSpinner.getSelectedItem();// keep only the degrees value
                if (getString(R.string.no_change).equals(rotation)) {
                    rotation = "N/A";
                } else {
                    // Keeps the text before the first space and strips the degree sign, so a
                    // 90-degree entry yields "90".
                    rotation = rotation.split(" ")[0].replace("\u00b0", "").trim();
                }

                JSONObject videoInfoJson = new JSONObject();
                videoInfoJson.put("format", format);
                videoInfoJson.put("codec", codec);
                videoInfoJson.put("has_audio", hasAudio);
                videoInfoJson.put("quality", quality);
                // The frame rate is stored as the trimmed text that was checked, not the parsed
                // float. For example, " 24 " is sent as "24".
                videoInfoJson.put("frame_rate", frameRate);
                videoInfoJson.put("rotation", rotation);
                videoInfoJson.put("scale", frameSize);

                finalJson.put("video_info", videoInfoJson);
            }
            //end process video_info

            //process audio_info
            if(mediaType == 2 || (mediaType == 1 && hasAudioCheck.isChecked())){

                String format = (String) audioFormatSpinner.getSelectedItem();
                // Decides whether the JSON carries bit_depth (lossless) or a bitrate mode with its
                // bitrate or quality (lossy).
                boolean isLossless = AudioTables.isLossless(format);
                String codec = AudioTables.codecFor(format);
                // No change becomes "N/A". Any other rate keeps only the text before its first
                // space.
                String sampleRate = (String) sampleRateSpinner.getSelectedItem();// keep only the text before the first space
                if (!getString(R.string.no_change).equals(sampleRate)) {
                    sampleRate = sampleRate.split(" ")[0].trim();
                } else {
                    sampleRate = "N/A";
                }
                String ch = (String) channelsSpinner.getSelectedItem();
                // Only the exact texts "mono" and "stereo" map to 1 and 2. Every other entry,
                // including no change, is sent as -1.
                int channels = -1;
                if ("mono".equals(ch)) {
                    channels = 1;
                } else if ("stereo".equals(ch)) {
                    channels = 2;
                }


                JSONObject audioInfoJson = new JSONObject();
                audioInfoJson.put("is_lossless", isLossless);
                audioInfoJson.put("codec", codec);
                audioInfoJson.put("format", format);


                if (isLossless) {// mean lossless
                    // No change becomes "N/A". Any other depth keeps the text before its first
                    // space.
                    String bitDepth = bitDepthSpinner.getSelectedItem().toString().trim();
                    if (getString(R.string.no_change).equalsIgnoreCase(bitDepth)) {
                        bitDepth = "N/A";
                    } else {
                        bitDepth = bitDepth.split(" ")[0].trim();
                    }
                    audioInfoJson.put("bit_depth", bitDepth);
                } else {
                    // The mode comes from the checked radio button. Any state other than VBR,
                    // including no button checked, takes the CBR branch.
                    if (bitrateModeGroup.getCheckedRadioButtonId() == R.id.vbr_radio) {// mean vbr
                        String quality = (String) bitrateSpinner.getSelectedItem();
                        if (getString(R.string.no_change).equals(quality)) {
                            quality = "N/A";
                        } else {
                            // A VBR quality keeps only the text before its first space.
                            quality = quality.split(" ")[0];
                        }
                        audioInfoJson.put("bitrate_mode", "vbr".toUpperCase());
                        audioInfoJson.put("quality", quality);
                    } else {
                        String bitrate = (String) bitrateSpinner.getSelectedItem();
                        if (getString(R.string.no_change).equals(bitrate)) {
                            bitrate = "N/A";
                        } else {
                            // A CBR entry loses its spaces and "kbps" becomes "k", so "128 kbps"
                            // is sent as "128k".
                            bitrate = bitrate.replace(" ", "").replace("kbps", "k");
                        }
                        audioInfoJson.put("bitrate_mode", "cbr".toUpperCase());
                        audioInfoJson.put("bitrate", bitrate);
                    }
                }


                audioInfoJson.put("sample_rate", sampleRate);
                audioInfoJson.put("channels", channels);

                finalJson.put("audio_info", audioInfoJson);
            }
            //end process audio_info
        } catch (JSONException e) {
            // Any failure while building the JSON ends the screen as cancelled, with no data.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        Intent data = new Intent();
        // The JSON text itself becomes the data URI. The caller recovers the settings from that
        // URI's string form.
        data.setData(Uri.parse(finalJson.toString()));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Fills the audio format spinner, then refreshes the format-dependent audio controls. Audio
     * media offers every format in AudioTables. Video offers only the formats VideoTables allows
     * for the selected container and codec.
     */
    private void populateAudioFormats() {
        final Bundle args = getIntent().getExtras();

        // A missing extras bundle is replaced by an empty one, so the initial format is simply
        // null.
        String initFormat = (args == null ? new Bundle() : args).getString(ARG_AUDIO_FORMAT);

        List<String> formatChoices = AudioTables.getFormats();
        if (mediaType == 1) {
            formatChoices = VideoTables.audioFormatsFor((String) videoFormatSpinner.getSelectedItem(), (String) codecSpinner.getSelectedItem());
        }

        int selection = 0;
        // The initial format is lowercased and trimmed before matching, so " MP3" matches "mp3".
        // With no match, the first format is selected.
        if (!TextUtils.isEmpty(initFormat) && formatChoices.indexOf(initFormat.toLowerCase().trim()) != -1) {
            selection = formatChoices.indexOf(initFormat.toLowerCase().trim());
        }
        audioFormatSpinner.setAdapter(new ArrayAdapter<>(
                this, R.layout.spinner_item, android.R.id.text1,
                formatChoices == null ? new ArrayList<String>() : formatChoices));
        audioFormatSpinner.setSelection(selection);

        // Refreshes the bitrate, bit depth, sample rate and channel lists immediately, instead of
        // relying on the spinner's selection callback.
        updateAudioOptions();
    }

    /**
     * Binds the audio views and wires their listeners. It also sets the has-audio state from the
     * extras and mediaType, so onCreate must set mediaType and canToggleAudio before calling it.
     */
    private void initAudioViews() {
        audioLayout = findViewById(R.id.audio_layout);
        hasAudioCheck = findViewById(R.id.has_audio_check);
        audioFormatLabel = findViewById(R.id.audio_format_label);
        audioFormatSpinner = findViewById(R.id.audio_format_spinner);

        bitrateLayout = findViewById(R.id.bitrate_layout);
        bitrateModeGroup = findViewById(R.id.bitrate_mode_group);
        cbrRadio = findViewById(R.id.cbr_radio);
        vbrRadio = findViewById(R.id.vbr_radio);
        bitrateSpinner = findViewById(R.id.bitrate_spinner);

        bitDepthLayout = findViewById(R.id.bit_depth_layout);
        bitDepthSpinner = findViewById(R.id.bit_depth_spinner);

        sampleRateSpinner = findViewById(R.id.sample_rate_spinner);
        channelsSpinner = findViewById(R.id.channels_spinner);


        // The checkbox never takes clicks itself. Toggling happens only through the container's
        // click listener below.
        hasAudioCheck.setClickable(false);

        // Keeps the audio section's visibility tied to the checkbox state.
        hasAudioCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                audioLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        if (mediaType == 1) {
            // A video without the has-audio extra starts with audio enabled.
            hasAudioCheck.setChecked(getIntent().getBooleanExtra(ARG_VIDEO_HAS_AUDIO, true));

            boolean audioIsLocked = getIntent().getBooleanExtra(ARG_AUDIO_IN_VIDEO_IS_LOCKED, false);

            // The container listener is registered only when toggling is allowed and audio is not
            // locked. In every other case the checkbox is also disabled.
            if (canToggleAudio && !audioIsLocked) {
                findViewById(R.id.has_audio_container).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hasAudioCheck.setChecked(!hasAudioCheck.isChecked());
                    }
                });
            }
            hasAudioCheck.setEnabled(canToggleAudio && !audioIsLocked);
        } else {
            // Audio media always has audio, and the box cannot be changed.
            hasAudioCheck.setChecked(true);
            hasAudioCheck.setEnabled(false);
        }


        // Switching between CBR and VBR reloads the bitrate or quality list.
        bitrateModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateBitrateOptions();
            }
        });

        audioFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAudioOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Only non-editable audio media swaps the format spinner for a label. updateAudioOptions
        // keeps that label's text equal to the selected format.
        if (mediaType == 2 && !formatEditable) {
            audioFormatSpinner.setVisibility(View.GONE);
            audioFormatLabel.setVisibility(View.VISIBLE);
        } else {
            audioFormatSpinner.setVisibility(View.VISIBLE);
            audioFormatLabel.setVisibility(View.GONE);
        }


        bitrateModeGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.audio_option_row).setVisibility(View.VISIBLE);
        bitDepthSpinner.setVisibility(View.VISIBLE);
        sampleRateSpinner.setVisibility(View.VISIBLE);
        channelsSpinner.setVisibility(View.VISIBLE);

        // The extra audio rows are always hidden on this screen.
        findViewById(R.id.audio_extra_row_first).setVisibility(View.GONE);
        findViewById(R.id.audio_extra_row_second).setVisibility(View.GONE);
        findViewById(R.id.audio_extra_row_third).setVisibility(View.GONE);
        findViewById(R.id.audio_extra_row_fourth).setVisibility(View.GONE);
        findViewById(R.id.audio_extra_row_fifth).setVisibility(View.GONE);
    }

    /**
     * Fills the video controls from the extras and then sets up the codec-dependent lists.
     * initVideoViews and initAudioViews must run first, because this method uses the views they
     * bind.
     */
    private void populateVideoFields() {

        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }

        String quality = args.getString(ARG_VIDEO_QUALITY);
        if (quality == null) {
            quality = "";
        }

        // Defaults to HIGH. A missing or unknown quality makes valueOf throw, which keeps the
        // default; "high " becomes HIGH.
        String qualityType = VideoQuality.HIGH.toString();
        try {
            qualityType = VideoQuality.valueOf(quality.toUpperCase(Locale.US).trim()).toString();
        } catch (IllegalArgumentException e) {
        }

        String initFormat = args.getString(ARG_VIDEO_FORMAT);
        List<String> formatChoices = VideoTables.getContainers();

        int selection = 0;
        // Unlike the audio format, the initial container must match a table entry exactly, with no
        // lowercasing.
        if (!TextUtils.isEmpty(initFormat) && formatChoices.indexOf(initFormat) != -1) {
            selection = formatChoices.indexOf(initFormat);
        }
        videoFormatSpinner.setAdapter(new ArrayAdapter<>(
                this, R.layout.spinner_item, android.R.id.text1, formatChoices));
        videoFormatSpinner.setSelection(selection);

        qualitySpinner.setAdapter(new ArrayAdapter<>(
                this, R.layout.spinner_item, android.R.id.text1,
                getResources().getStringArray(R.array.video_qualities)));
        // Uses the enum ordinal as the spinner position, which relies on the same array-to-enum
        // order as submitResult.
        qualitySpinner.setSelection(VideoQuality.valueOf(qualityType).ordinal());

        String frameRate = MediaConfig.formatFrameRate(getIntent().getStringExtra("ARG_VIDEO_FRAME_RATE"));
        // Only the text before the first space of the formatted frame rate goes into the field.
        frameRate = frameRate.split(" ")[0];
        frameRateEdit.setText(frameRate);
        frameRateEdit.clearFocus();
        // updateVideoOptions resets the audio format list to its first entry. updateCodecOptions
        // then rebuilds frame sizes and rotations and calls populateAudioFormats, which reapplies
        // the initial audio format from the extras.
        updateVideoOptions();
        updateCodecOptions();

        // Currently a no-op.
        onFrameSizeSelected();
    }


    /**
     * Binds the video views, wires their listeners, and sets which video rows are visible.
     */
    private void initVideoViews() {
        scrollView = findViewById(R.id.video_scroll);
        videoFormatSpinner = findViewById(R.id.video_format_spinner);
        videoFormatLabel = findViewById(R.id.video_format_label);
        codecSpinner = findViewById(R.id.video_codec_spinner);
        frameSizeSpinner = findViewById(R.id.frame_size_spinner);
        frameRateEdit = findViewById(R.id.frame_rate_edit);
        rotationSpinner = findViewById(R.id.rotation_spinner);
        qualitySpinner = findViewById(R.id.video_quality_spinner);

        // Watches the frame rate field as the user types.
        frameRateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String frameRateText = s.toString();
                // Empty text is left alone, so the field can be cleared while typing.
                if (TextUtils.isEmpty(frameRateText))
                    return;

                // Any non-empty text outside 1–30, or text that fails to parse, is replaced with
                // MediaConfig.maxFrameRateText. For example, "45", "0" or "." are replaced. The
                // replacement fires this watcher again, so that text must itself parse to a value
                // within range.
                try {
                    float value = Float.parseFloat(frameRateText);
                    if (value < 1f || value > 30f) {
                        frameRateEdit.setText(MediaConfig.maxFrameRateText);
                    }
                } catch (NumberFormatException e) {
                    frameRateEdit.setText(MediaConfig.maxFrameRateText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        videoFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new container reloads its codecs and everything that depends on them.
                updateVideoOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        frameSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Frame size selection currently triggers nothing.
                onFrameSizeSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        codecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new codec rebuilds frame sizes, rotations and audio formats.
                updateCodecOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Only non-editable video media swaps the container spinner for a label.
        // updateVideoOptions keeps that label's text current.
        if (mediaType == 1 && !formatEditable) {
            videoFormatSpinner.setVisibility(View.GONE);
            videoFormatLabel.setVisibility(View.VISIBLE);
        } else {
            videoFormatSpinner.setVisibility(View.VISIBLE);
            videoFormatLabel.setVisibility(View.GONE);
        }

        codecSpinner.setVisibility(View.VISIBLE);
        frameSizeSpinner.setVisibility(View.VISIBLE);
        findViewById(R.id.video_option_row_first).setVisibility(View.VISIBLE);
        findViewById(R.id.video_option_row_second).setVisibility(View.VISIBLE);
        rotationSpinner.setVisibility(View.VISIBLE);

        // The extra video rows are always hidden on this screen.
        findViewById(R.id.video_extra_row_first).setVisibility(View.GONE);
        findViewById(R.id.video_extra_row_second).setVisibility(View.GONE);
        findViewById(R.id.video_extra_row_third).setVisibility(View.GONE);
        findViewById(R.id.video_extra_row_fourth).setVisibility(View.GONE);
        findViewById(R.id.video_extra_row_fifth).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the controls for the selected audio format. Lossless formats show the bit depth
     * list and hide the bitrate section. Lossy formats do the opposite and pick a bitrate mode. In
     * both cases the sample rate and channel lists are refreshed, with no change as the default.
     */
    private void updateAudioOptions() {
        String format = (String) audioFormatSpinner.getSelectedItem();
        audioFormatLabel.setText(format);

        if (AudioTables.isLossless(format)) { //Lossless
            bitrateLayout.setVisibility(View.GONE);
            bitDepthLayout.setVisibility(View.VISIBLE);

            List<String> bitDepths = AudioTables.bitDepthsFor(format);
            bitDepths = bitDepths == null ? new ArrayList<String>() : bitDepths;
            // The no-change entry is placed first and selected, so a lossless format starts by
            // sending "N/A" for bit depth.
            bitDepths.add(0, getString(R.string.no_change));
            bitDepthSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, android.R.id.text1, bitDepths));
            bitDepthSpinner.setSelection(0);
        } else {
            bitrateLayout.setVisibility(View.VISIBLE);
            bitDepthLayout.setVisibility(View.GONE);

            // The initial bitrate mode from the extras is used only if the format lists it
            // (compared lowercased and trimmed). Otherwise CBR is chosen.
            List<String> checkBitrateModesFor = AudioTables.bitrateModesFor(format);
            String initBitrateMode = getIntent().getStringExtra(ARG_BITRATE_MODE);
            int checkedRadioButtonId = cbrRadio.getId();

            if (!TextUtils.isEmpty(initBitrateMode) && checkBitrateModesFor.contains(initBitrateMode.toLowerCase().trim())) {
                if ("vbr".equalsIgnoreCase(initBitrateMode)) {
                    checkedRadioButtonId = vbrRadio.getId();
                }
            }

            // The VBR button is shown only for formats whose mode list contains "vbr".
            if (checkBitrateModesFor != null && checkBitrateModesFor.contains("vbr")) {
                vbrRadio.setVisibility(View.VISIBLE);
            } else {
                vbrRadio.setVisibility(View.GONE);
            }

            // checking an already checked button fires no listener, so refresh directly
            if (checkedRadioButtonId == bitrateModeGroup.getCheckedRadioButtonId())
                updateBitrateOptions();
            else
                bitrateModeGroup.check(checkedRadioButtonId);
        }

        // Sample rate and channels always reset to no change here. The extras do not preselect
        // them.
        List<String> sampleRates = AudioTables.sampleRatesFor(format);
        sampleRates = sampleRates == null ? new ArrayList<String>() : sampleRates;
        sampleRates.add(0, getString(R.string.no_change));
        sampleRateSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, android.R.id.text1, sampleRates));
        sampleRateSpinner.setSelection(0);


        List<String> channelLayouts = AudioTables.channelLayoutsFor(format);
        channelLayouts = channelLayouts == null ? new ArrayList<String>() : channelLayouts;
        channelLayouts.add(0, getString(R.string.no_change));
        channelsSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, android.R.id.text1, channelLayouts));
        channelsSpinner.setSelection(0);
    }

    /**
     * Loads the list for the checked mode and updates the label above it. CBR uses bitrates; any
     * other checked button uses qualities. With no button checked (-1), nothing changes.
     */
    private void updateBitrateOptions() {
        int checkedId = bitrateModeGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            return;
        }

        List<String> bitrates;
        String format = (String) audioFormatSpinner.getSelectedItem();
        TextView newBitrateLabel = findViewById(R.id.bitrate_label);
        if (checkedId == R.id.cbr_radio) {
            bitrates = AudioTables.bitratesFor(format);
            newBitrateLabel.setText(getString(R.string.bitrate_label));
        } else {
            bitrates = AudioTables.qualitiesFor(format);
            newBitrateLabel.setText(getString(R.string.quality_label));
        }

        bitrates = bitrates == null ? new ArrayList<String>() : bitrates;

        String info = null;
        // The range hint uses the first and last quality entries, e.g. entries 0 and 9 of a
        // ten-entry list. It needs at least two entries. For CBR, or a shorter list, the hint text
        // is cleared.
        if (checkedId != R.id.cbr_radio && bitrates.size() >= 2) {
            info = getString(R.string.quality_range_info, bitrates.get(0), bitrates.get(bitrates.size() - 1));
        }

        ((TextView) findViewById(R.id.bitrate_info)).setText(info);

        bitrateSpinner.setAdapter(new ArrayAdapter<>(
                this, R.layout.spinner_item, android.R.id.text1, bitrates));
        // The no-change entry is inserted after the range hint is computed, so the hint never
        // shows it as a bound.
        bitrates.add(0, getString(R.string.no_change));
        bitrateSpinner.setSelection(0);
    }

    /**
     * Rebuilds the frame size and rotation lists for the current codec, then repopulates the audio
     * formats, which depend on the codec.
     */
    private void updateCodecOptions() {
        String selectedItem = (String) codecSpinner.getSelectedItem();
        List<String> frameSizes = frameSizeOptions(selectedItem);
        frameSizes = (frameSizes == null ? new ArrayList<String>() : frameSizes);

        frameSizeSpinner.setAdapter(new ArrayAdapter<>(this,
                R.layout.spinner_item, android.R.id.text1, frameSizes
        ));
        frameSizeSpinner.setSelection(0);

        final List<String> rotationOptions;
        // h.263 offers only 0 (original) and 180 degrees and has no no-change entry, so
        // submitResult always sends a degree value for it.
        if ("h.263".equalsIgnoreCase(selectedItem)) {
            rotationOptions = new ArrayList<>(Arrays.asList(
                    MediaConfig.formatResource(this, 0) + " ("+getString(R.string.rotation_original)+")",
                    MediaConfig.formatResource(this, 180)
            ));
        } else {
            rotationOptions = new ArrayList<>(Arrays.asList(
                    getString(R.string.no_change),
                    MediaConfig.formatResource(this, 0) + " ("+getString(R.string.rotation_original)+")",
                    MediaConfig.formatResource(this, 90),
                    MediaConfig.formatResource(this, 180),
                    MediaConfig.formatResource(this, 270)
            ));
        }
        rotationSpinner.setAdapter(new ArrayAdapter<>(this,
                R.layout.spinner_item, android.R.id.text1, rotationOptions
        ));
        rotationSpinner.setSelection(0);

        // Also reapplies the initial audio format from the extras and refreshes the dependent
        // audio controls.
        populateAudioFormats();
    }

    /**
     * Reloads the codec list for the selected container and preselects the codec
     * MediaConfig.resolveVideoCodec gives for the initial codec extra. It then rebuilds the frame
     * sizes and resets the audio formats for that pair.
     */
    private void updateVideoOptions() {
        String format = (String) videoFormatSpinner.getSelectedItem();
        videoFormatLabel.setText(format);
        List<String> codecs = VideoTables.codecsFor(format);
        codecs = codecs == null ? new ArrayList<String>() : codecs;

        String initCodec = getIntent().getStringExtra(ARG_VIDEO_CODEC);
        int selectedIndex = codecs
                .indexOf(MediaConfig.resolveVideoCodec(format, initCodec).toLowerCase().trim());
        // If the resolved codec is not in the container's list, the first codec is selected.
        selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;


        codecSpinner.setAdapter(new ArrayAdapter<>(
                this, R.layout.spinner_item, android.R.id.text1, codecs));
        codecSpinner.setSelection(selectedIndex);

        List<String> frameSizes = frameSizeOptions((String) codecSpinner.getSelectedItem());
        frameSizes = frameSizes == null ? new ArrayList<String>() : frameSizes;
        frameSizeSpinner.setAdapter(new ArrayAdapter<>(this,
                R.layout.spinner_item, android.R.id.text1, frameSizes
        ));
        frameSizeSpinner.setSelection(0);

        List<String> audioFormats = VideoTables.audioFormatsFor(format, (String) codecSpinner.getSelectedItem());
        audioFormatSpinner.setAdapter(new ArrayAdapter<>(this,
                R.layout.spinner_item, android.R.id.text1, audioFormats == null ? new ArrayList<String>() : audioFormats
        ));
        // Always restarts at the first audio format. updateCodecOptions restores the initial one
        // afterwards.
        audioFormatSpinner.setSelection(0);
    }

    private void onFrameSizeSelected() {

    }

    private void showToast(String s) {
        // Empty or null messages are ignored. Other messages show as a short toast in the screen's
        // center.
        if (TextUtils.isEmpty(s))
            return;
        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_update_config);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Makes back, the up button and the cancel button all end as cancelled unless submitResult
        // succeeds.
        setResult(Activity.RESULT_CANCELED);

        Bundle meta = getIntent().getExtras();
        if (meta != null) {
            formatEditable = meta.getBoolean(ARG_FORMAT_EDITABLE, true);
            // Missing extras leave mediaType at 0; a missing media type key inside the bundle also
            // reads as 0.
            mediaType = meta.getInt(ARG_MEDIA_TYPE);
            canToggleAudio = meta.getBoolean(ARG_VIDEO_Can_HAS_AUDIO, true);
        }

        // Apply runs the validation and serialization in submitResult.
        findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitResult();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // Views must be bound before any populate call. Both init methods read the mediaType,
        // formatEditable and canToggleAudio values set above.
        initVideoViews();
        initAudioViews();
        findViewById(R.id.extra_section_first).setVisibility(View.GONE);
        findViewById(R.id.extra_section_second).setVisibility(View.GONE);

        if (mediaType == 1) {
            setToolbarTitle(getString(R.string.video_settings_title));
            // Sets the initial visibility directly. Checking a box that is already unchecked does
            // not fire its listener, so a has-audio value of false would not otherwise hide the
            // section.
            audioLayout.setVisibility(getIntent().getBooleanExtra(ARG_VIDEO_HAS_AUDIO, true) ? View.VISIBLE : View.GONE);
            populateVideoFields();
            // Rebuilds the audio formats once more for the final container and codec, reapplying
            // the initial audio format.
            populateAudioFormats();


        } else {
            setToolbarTitle(getString(R.string.audio_settings_title));
            populateAudioFormats();
            audioLayout.setVisibility(View.VISIBLE);
            // Audio media hides the whole video scroll section and shows only the audio controls.
            scrollView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The up arrow finishes without a new result, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


}
