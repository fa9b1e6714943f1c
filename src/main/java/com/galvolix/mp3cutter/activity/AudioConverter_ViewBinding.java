/*
 * Binds and releases the seven view fields that AudioConverter marks with BindView. The
 * constructor looks up each id under the given root view and assigns it to the activity. unbind
 * nulls the same fields so the views can be released, and it may be called only once.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galvolix.mp3cutter.R;

import butterknife.internal.Utils;

/**
 * Assigns the views in the layout to AudioConverter's fields. Every id listed here must exist in
 * activity_audio_converter with the matching view type, because findRequiredViewAsType receives
 * the field name along with the expected type.
 */
public class AudioConverter_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs; null afterwards marks the bindings as cleared.
     */
    private AudioConverter target;

    /**
     * The source must be the view that contains every id below, normally the activity's content
     * view.
     */
    public AudioConverter_ViewBinding(AudioConverter target, View source) {
        this.target = target;

        target.mBtnConvert = Utils.findRequiredViewAsType(source, R.id.btn_convert,
                "field 'mBtnConvert'", TextView.class);
        target.mFirstGroupCodecs = Utils.findRequiredViewAsType(source,
                R.id.first_group_codecs, "field 'mFirstGroupCodecs'", RadioGroup.class);
        target.mSecondGroupCodecs = Utils.findRequiredViewAsType(source,
                R.id.second_group_codecs, "field 'mSecondGroupCodecs'", RadioGroup.class);
        target.mAudioArt = Utils.findRequiredViewAsType(source,
                R.id.album_art, "field 'mAudioArt'", ImageView.class);
        target.mBtnPlay = Utils.findRequiredViewAsType(source,
                R.id.play, "field 'mBtnPlay'", FrameLayout.class);
        target.mPlayIcon = Utils.findRequiredViewAsType(source,
                R.id.ic_play, "field 'mPlayIcon'", ImageView.class);
        target.mChangeOutSettings = Utils.findRequiredViewAsType(source,
                R.id.change_settings_btn, "field 'mChangeOutSettings'", Button.class);
    }

    @Override
    public void unbind() {
        AudioConverter target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point, any use of these fields in AudioConverter would throw
        // NullPointerException.
        target.mBtnConvert = null;
        target.mFirstGroupCodecs = null;
        target.mSecondGroupCodecs = null;
        target.mAudioArt = null;
        target.mBtnPlay = null;
        target.mPlayIcon = null;
        target.mChangeOutSettings = null;
    }

}
