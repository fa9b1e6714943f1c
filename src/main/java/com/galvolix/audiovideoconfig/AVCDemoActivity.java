/*
 * Shows the demo layout and, from onBtnClicked, builds a map of sample string settings keyed by
 * names such as ARG_VIDEO_BITRATE and passes it to AVUpdateConfigActivity.start with request code
 * 100. onActivityResult answers only that request code and reports the outcome in a short toast.
 */
package com.galvolix.audiovideoconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Demo screen: each button opens the settings screen with a sample video configuration map.
 */
public class AVCDemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avc_demo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 100 is the request code both branches of onBtnClicked pass, so only those results are
        // handled here; any other code goes to the superclass.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with no intent or an empty data string shows nothing; only a
                // non-empty data string is shown.
                if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
                    Toast.makeText(getApplicationContext(), intent.getDataString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Every result code other than RESULT_OK lands here, not only an explicit cancel.
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Opens the video settings with the branch's map; the result comes back as request 100.
     */
    public void onBtnClicked(View view) {
        // A view whose id matches neither button does nothing.
        if (view.getId() == R.id.video_settings_btn) {
            // Video only
            Map<String, String> videoOnlyConfig = new HashMap<>();
            videoOnlyConfig.put("ARG_VIDEO_BITRATE", "300");
            videoOnlyConfig.put("ARG_VIDEO_FRAME_RATE", "29");
            videoOnlyConfig.put("ARG_VIDEO_ROTATION", "270");
            videoOnlyConfig.put("ARG_VIDEO_FRAME_SIZE", "640X640");
            videoOnlyConfig.put("ARG_VIDEO_FORMAT", "webm");
            videoOnlyConfig.put("ARG_VIDEO_CODEC", "mpeg4");
            AVUpdateConfigActivity.start(this, 1, videoOnlyConfig, true, 100);
        } else if (view.getId() == R.id.video_settings_with_audio_btn) {
            // Holds the same six video entries as the first branch plus three audio entries, nine
            // keys in all, and is passed with the same other arguments.
            Map<String, String> videoConfig = new HashMap<>();
            //video
            videoConfig.put("ARG_VIDEO_BITRATE", "300");
            videoConfig.put("ARG_VIDEO_FRAME_RATE", "29");
            videoConfig.put("ARG_VIDEO_ROTATION", "270");
            videoConfig.put("ARG_VIDEO_FRAME_SIZE", "640X640");
            videoConfig.put("ARG_VIDEO_FORMAT", "webm");
            videoConfig.put("ARG_VIDEO_CODEC", "mpeg4");
            //Audio
            videoConfig.put("ARG_AUDIO_FORMAT", "mp3");
            videoConfig.put("ARG_BITRATE_MODE", "cbr");
            videoConfig.put("ARG_BITRATE", "225");
            AVUpdateConfigActivity.start(this, 1, videoConfig, true, 100);
        }
    }
}
