/*
 * Robolectric tests of two small dialogs shown over a DemoActivity: a save name and kind dialog,
 * and a trim time dialog. Each dialog gets a Message from a main-looper Handler, and the handler
 * stores a copy of every message it receives in answers. After idle() lets queued work run, a test
 * checks how many replies came back and their what, arg1 and obj.
 */
package app.dialog;

import static app.filepicker.FileExplorerDialogTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvolix.directoryexplorer.DemoActivity;
import com.galvolix.mp3cutter.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallDialogsTest {

    private DemoActivity host;
    private final List<Message> answers = new ArrayList<>();
    /**
     * The looper recycles a message once handleMessage returns, so a copy is kept; obj becomes a
     * String so tests compare text rather than an Editable or other object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain(msg);
            copy.obj = msg.obj == null ? null : msg.obj.toString();
            answers.add(copy);
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(DemoActivity.class).setup().get();
    }

    /** Save name and kind: the name follows the kind until the user types their own. */
    @Test
    public void textChoiceReturnsTheTypedNameAndTheChosenKind() {
        // The message's what is 5; the base name "Clip" is joined with the default kind to fill
        // the name field, as the first check shows.
        TextChoiceDialog dialog = new TextChoiceDialog(host, host.getResources(), "Clip", handler.obtainMessage(5));
        dialog.show();
        idle();
        EditText name = dialog.findViewById(R.id.choice_text_field);
        Spinner kind = dialog.findViewById(R.id.choice_spinner);
        assertEquals("Clip Music", name.getText().toString());

        // Picking index 2 renames the field to "Clip Notification" because the user has not typed
        // a name yet.
        kind.setSelection(2);
        idle();
        assertEquals("Clip Notification", name.getText().toString());
        // Once a name is typed, a new kind choice leaves the text alone; index 3 is what comes
        // back in arg1.
        name.setText("My tone");
        kind.setSelection(3);
        idle();
        assertEquals("My tone", name.getText().toString());

        dialog.findViewById(R.id.choice_ok_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, answers.size());
        assertEquals("My tone", answers.get(0).obj);
        assertEquals(3, answers.get(0).arg1);
    }

    /** Hours, minutes and seconds as typed over the start value, returned in seconds. */
    @Test
    public void trimTimeReturnsTheTypedTimeInSeconds() {
        // 5405 seconds is 3600 + 30 * 60 + 5, that is 1 h 30 min 5 s, which the fields show as
        // 01:30:05.
        TrimTimeDialogFragment.show(host.getSupportFragmentManager(), 5405, null, handler.obtainMessage(7));
        idle();
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("AudTrimTimeSetDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText hours = dialog.findViewById(R.id.trim_hours);
        EditText minutes = dialog.findViewById(R.id.trim_minutes);
        EditText seconds = dialog.findViewById(R.id.trim_seconds);
        assertEquals("01:30:05", hours.getText() + ":" + minutes.getText() + ":" + seconds.getText());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(host.getString(R.string.trim_time_dialog_title), title.getText().toString());

        // typing over the selected text is checked against the text it gives
        minutes.getText().replace(0, 2, "45");
        // Replacing "05" with "9" leaves "9", which is in range; the minutes field now reads "45".
        seconds.getText().replace(0, 2, "9");
        assertEquals("45", minutes.getText().toString());
        // out of range input is refused
        seconds.getText().append("9");
        // Appending would make "99", which is out of range, so the edit is refused and the field
        // keeps "9".
        assertEquals("9", seconds.getText().toString());

        dialog.findViewById(R.id.trim_set_button).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("AudTrimTimeSetDialog"));
        assertEquals(1, answers.size());
        assertEquals(-1, answers.get(0).what);
        // Expected: the 1 hour kept plus 45 minutes and 9 seconds typed, 3600 + 2700 + 9 = 6309;
        // the reply's what is -1.
        assertEquals(3600 + 45 * 60 + 9, answers.get(0).arg1);
    }
}
