/*
 * Lets the user enter a duration as hours, minutes and seconds and returns it as a second count
 * through a Message. The static show call builds an instance, stores the initial seconds, title
 * and Message, dismisses any dialog under the same tag and shows the new one. onCreateDialog
 * splits the initial seconds across the three fields, limits their input and wires the buttons.
 * Set runs applyTime, which parses the fields, totals them and sends the result before dismissing.
 * dismiss hides the soft keyboard from the focused field first.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.media2.DebouncedClickListener;
import app.ui.KeyboardUtil;
import app.ui.KeywordIds;
import app.ui.LayoutIds;
import app.ui.RangeInputFilter;
import app.ui.StringIds;
import app.ui.StyleIds;

public class TrimTimeDialogFragment extends DialogFragment {

    private String     title;
    private Message    callbackMessage;
    private int        initialSeconds;
    private EditText   hoursEdit;
    private EditText   minutesEdit;
    private EditText   secondsEdit;

    /**
     * When a field loses focus, its text is parsed (0 for empty or non-numeric text) and written
     * back in two-digit form, so "7" becomes "07" and "" becomes "00".
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                EditText textEdit;
                if (view == hoursEdit) {
                    textEdit = hoursEdit;
                    hoursEdit.setText(formatTwoDigits(parseIntOrDefault(textEdit.getText().toString(), 0)));
                } else
                if (view == minutesEdit) {
                    textEdit = minutesEdit;
                    minutesEdit.setText(formatTwoDigits(parseIntOrDefault(textEdit.getText().toString(), 0)));
                } else
                if (view == secondsEdit) {
                    textEdit = secondsEdit;
                    secondsEdit.setText(formatTwoDigits(parseIntOrDefault(textEdit.getText().toString(), 0)));
                }
            }
        }
    };

    public TrimTimeDialogFragment()
    {
    }

    private void setTitle(String title)
    {
        this.title = title;
    }

    public static void show(FragmentManager fm, int initialSeconds, String title, Message callbackMessage)
    {
        TrimTimeDialogFragment cdf = new TrimTimeDialogFragment();
        cdf.setCallbackMessage(callbackMessage);
        cdf.setInitialSeconds(initialSeconds);
        cdf.setTitle(title);
        // Any earlier instance is removed first so that only one dialog uses this tag; the tag
        // must match the one in dismissExisting.
        dismissExisting(fm);
        cdf.show(fm, "AudTrimTimeSetDialog");
    }

    private static void dismissExisting(FragmentManager fm)
    {
        Fragment prev = fm.findFragmentByTag("AudTrimTimeSetDialog");
        if (prev != null) {
            ((DialogFragment)prev).dismiss();
            // Removing the fragment, not only dismissing its dialog, takes it out of the manager
            // once the transaction commits.
            fm.beginTransaction().remove(prev).commit();
        }
    }

    private void applyTime()
    {
        String hours = hoursEdit.getText().toString().trim();
        String minutes = minutesEdit.getText().toString().trim();
        String seconds = secondsEdit.getText().toString().trim();

        int h = parseIntOrDefault(hours, 0);
        int m = parseIntOrDefault(minutes, 0);
        int s = parseIntOrDefault(seconds, 0);

        // Example: fields 01, 02 and 05 give 3600 + 120 + 5 = 3725.
        int secondsTotal = h * 60 * 60 + m * 60 + s;

        // sendToTarget needs a Handler target, so without one nothing is sent, but the dialog is
        // still dismissed below.
        if (callbackMessage != null && callbackMessage.getTarget() != null) {
            callbackMessage.what = -1;
            // A negative total is sent as 0.
            callbackMessage.arg1 = (secondsTotal >= 0) ? secondsTotal : 0;
            callbackMessage.sendToTarget();
        }

        dismiss();
    }

    private View.OnClickListener okListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view)
        {
            applyTime();
        }
    };

    private View.OnClickListener cancelListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view)
        {
            dismiss();
        }
    };

    /**
     * Pads values under 10 with one leading zero: 7 gives "07", 0 gives "00", and 42 stays "42".
     */
    private String formatTwoDigits(int num)
    {
        if (num < 10) {
            return "0" + num;
        }
        return num + "";
    }

    /**
     * Returns defaultVal for null or empty text and for text that Integer.parseInt rejects, such
     * as letters or a value beyond int range.
     */
    private int parseIntOrDefault(String s, int defaultVal)
    {
        if (TextUtils.isEmpty(s)) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds, so 3725 gives {1, 2, 5}. Hours are
     * not capped, so 360000 gives {100, 0, 0}.
     */
    private int[] splitTime(int seconds)
    {
        int s = seconds % 60;
        seconds = seconds / 60;
        int m = seconds % 60;
        int h = seconds / 60;
        return new int[]{ h, m, s };
    }

    @Override
    public void dismiss()
    {
        // Fields are null until onCreateDialog has built the view, so each is checked before use.
        // The keyboard is hidden from whichever field holds focus.
        if (hoursEdit != null && hoursEdit.hasFocus()) {
            KeyboardUtil.hideKeyboard(hoursEdit);
        }
        if (minutesEdit != null && minutesEdit.hasFocus()) {
            KeyboardUtil.hideKeyboard(minutesEdit);
        }
        if (secondsEdit != null && secondsEdit.hasFocus()) {
            KeyboardUtil.hideKeyboard(secondsEdit);
        }
        super.dismiss();
    }

    private void setCallbackMessage(Message callbackMessage)
    {
        this.callbackMessage = callbackMessage;
    }

    private void setInitialSeconds(int seconds)
    {
        initialSeconds = seconds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the title-less style and theme apply before the dialog is built.
        setStyle(STYLE_NO_TITLE, StyleIds.trimTimeDialogTheme);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Window w = getDialog().getWindow();
        // The window resizes around the keyboard, and the keyboard starts hidden when the dialog
        // appears.
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        if (w != null) {
            w.setSoftInputMode(softInputMode);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View view = LayoutInflater.from(requireActivity()).inflate(LayoutIds.TRIM_TIME_DIALOG, null);

        hoursEdit     = (EditText)view.findViewById(KeywordIds.hoursEdit);
        minutesEdit   = (EditText)view.findViewById(KeywordIds.minutesEdit);
        secondsEdit   = (EditText)view.findViewById(KeywordIds.secondsEdit);
        hoursEdit.clearFocus();
        minutesEdit.clearFocus();
        secondsEdit.clearFocus();

        // Each field takes at most two characters; RangeInputFilter is given 0 to 99 for hours and
        // 0 to 59 for minutes and seconds.
        hoursEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(2), new RangeInputFilter(0, 99) });
        minutesEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(2), new RangeInputFilter(0, 59) });
        secondsEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(2), new RangeInputFilter(0, 59) });

        // The initial seconds fill the three fields, so 3725 shows 01, 02 and 05.
        int time[] = splitTime(initialSeconds);
        hoursEdit.setText(formatTwoDigits(time[0]));
        minutesEdit.setText(formatTwoDigits(time[1]));
        secondsEdit.setText(formatTwoDigits(time[2]));

        View cancelBtn = view.findViewById(KeywordIds.trimCancelButton);
        cancelBtn.setOnClickListener(cancelListener);

        View setBtn = view.findViewById(KeywordIds.trimSetButton);
        setBtn.setOnClickListener(okListener);

        // Leaving the hours field rewrites it in two-digit form through focusListener.
        hoursEdit.setOnFocusChangeListener(focusListener);

        // An empty or null title falls back to the default title string.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                .setTitle(!TextUtils.isEmpty(title) ? title : getString(StringIds.trimTimeDialogTitle))
                .setView(view);

        return builder.create();
    }
}
