package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galvolix.mp3cutter.R;

import views.ViewFinder;

/**
 * Assigns the views in the layout to AudioConverter's fields. Every id listed here must exist in
 * activity_audio_converter with the matching view type, because findViewAsType receives the field
 * name along with the expected type.
 */
public class AudioConverter_ViewBinding implements Unbinder {
    private AudioConverter target;

    /**
     * Runs from ButterKnife.bind in onCreate, right after setContentView. The fields are only set
     * once this constructor has run, so the listeners set up in onCreate must come after the bind.
     */
    public AudioConverter_ViewBinding(AudioConverter target, View source) {
        this.target = target;

        target.mBtnConvert = (TextView) ViewFinder.findViewAsType(source, R.id.btn_convert,
                "field 'mBtnConvert'", TextView.class);
        target.mFirstGroupCodecs = (RadioGroup) ViewFinder.findViewAsType(source,
                R.id.first_group_codecs, "field 'mFirstGroupCodecs'", RadioGroup.class);
        target.mSecondGroupCodecs = (RadioGroup) ViewFinder.findViewAsType(source,
                R.id.second_group_codecs, "field 'mSecondGroupCodecs'", RadioGroup.class);
        target.mAudioArt = (ImageView) ViewFinder.findViewAsType(source,
                R.id.album_art, "field 'mAudioArt'", ImageView.class);
        target.mBtnPlay = (FrameLayout) ViewFinder.findViewAsType(source,
                R.id.play, "field 'mBtnPlay'", FrameLayout.class);
        target.mPlayIcon = (ImageView) ViewFinder.findViewAsType(source,
                R.id.ic_play, "field 'mPlayIcon'", ImageView.class);
        target.mChangeOutSettings = (Button) ViewFinder.findViewAsType(source,
                R.id.change_settings_btn, "field 'mChangeOutSettings'", Button.class);
    }

}
