/*
 * Holds the crossfade settings in static fields that mirror four default-preference keys, and
 * edits them in a dialog. loadSettings copies the stored values into the fields and the getters
 * return the fields, so callers see stored values only after loadSettings has run; until then they
 * get the same defaults loadSettings uses. show reloads, fills the dialog from the fields, and on
 * OK writes the choices and reloads again.
 */
package com.galvolix.mp3cutter.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.mp3cutter.R;

import java.util.Arrays;
import java.util.List;

import base.BaseApplication;

/**
 * The merger's crossfade between joined files, as ffmpeg's acrossfade takes it: the length in
 * seconds, whether the two files overlap for that time, and the fade-out and fade-in curves.
 * Kept in the default preferences.
 */
public class AudioCrossfadeDialog {
    private static final String KEY_DURATION = "crossfade_duration";
    private static final String KEY_OVERLAP = "crossfade_overlap";
    private static final String KEY_CURVE1 = "crossfade_curve1";
    private static final String KEY_CURVE2 = "crossfade_curve2";

    /**
     * These defaults equal loadSettings' fallback values, so the getters give the same answer
     * before and after the first load when nothing is stored.
     */
    private static int duration = 1;
    private static boolean overlap = true;
    private static String curve1 = "tri";
    private static String curve2 = "tri";

    private AudioCrossfadeDialog() {
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    }

    public static void loadSettings() {
        SharedPreferences prefs = preferences();
        duration = prefs.getInt(KEY_DURATION, 1);
        overlap = prefs.getBoolean(KEY_OVERLAP, true);
        curve1 = prefs.getString(KEY_CURVE1, "tri");
        curve2 = prefs.getString(KEY_CURVE2, "tri");
    }

    /** Seconds. */
    public static int getDuration() {
        return duration;
    }

    public static boolean isOverlap() {
        return overlap;
    }

    public static String getCurve1() {
        return curve1;
    }

    public static String getCurve2() {
        return curve2;
    }

    public static void show(Activity activity) {
        loadSettings();
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_audio_crossfade, null);
        final Spinner seconds = view.findViewById(R.id.crossfade_duration);
        final CheckBox overlapBox = view.findViewById(R.id.crossfade_overlap);
        final Spinner fadeOut = view.findViewById(R.id.crossfade_curve1);
        final Spinner fadeIn = view.findViewById(R.id.crossfade_curve2);
        final List<String> curves = Arrays.asList(activity.getResources().getStringArray(R.array.crossfade_curve_values));
        // The spinner position is seconds minus one: a stored 3 selects position 2, and saving
        // position 2 stores 3 again.
        seconds.setSelection(duration - 1);
        overlapBox.setChecked(overlap);
        // A stored curve that is not in crossfade_curve_values gives indexOf -1, which is clamped
        // to the first entry.
        fadeOut.setSelection(Math.max(0, curves.indexOf(curve1)));
        fadeIn.setSelection(Math.max(0, curves.indexOf(curve2)));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.crossfade_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spinner positions are used as indexes into crossfade_curve_values, so
                        // the spinners' entries must follow that array's order.
                        preferences().edit()
                                .putInt(KEY_DURATION, seconds.getSelectedItemPosition() + 1)
                                .putBoolean(KEY_OVERLAP, overlapBox.isChecked())
                                .putString(KEY_CURVE1, curves.get(fadeOut.getSelectedItemPosition()))
                                .putString(KEY_CURVE2, curves.get(fadeIn.getSelectedItemPosition()))
                                .apply();
                        // apply updates the in-memory preferences at once, so this reload already
                        // sees the new values. Cancel writes nothing and leaves the fields as
                        // loaded.
                        loadSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
