/*
 * Shows a dialog that pairs a spinner of four fixed choices with an editable text field, filled in
 * as the prefix, a space and the chosen item. Changing the spinner rewrites the text only while it
 * still holds the last generated value, so the user's own edits survive. OK sends the field's
 * content and the spinner position through the supplied Message, then closes. Cancel closes
 * without sending anything.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.ui.KeywordIds;
import app.ui.LayoutIds;
import app.ui.StringIds;

import java.util.ArrayList;

public class TextChoiceDialog extends Dialog {

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // obj receives the field's Editable itself rather than a String, and arg1 receives the
            // zero-based spinner position.
            resultMessage.obj = textField.getText();
            resultMessage.arg1 = spinner.getSelectedItemPosition();

            resultMessage.sendToTarget();
            dismiss();
        }
    };

    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };


    private ArrayList         choices;
    private Spinner           spinner;
    private EditText          textField;
    private String            prefix;
    private int               selectedIndex;
    private Message           resultMessage;

    public TextChoiceDialog(Context context, Resources resources, String prefix, Message resultMessage)
    {
        super(context);
        setContentView(LayoutIds.TEXT_CHOICE_DIALOG);
        setTitle(resources.getString(StringIds.choiceDialogTitle));
        choices = new ArrayList<String>();
        choices.add(resources.getString(StringIds.firstChoice));
        choices.add(resources.getString(StringIds.secondChoice));
        choices.add(resources.getString(StringIds.thirdChoice));
        choices.add(resources.getString(StringIds.fourthChoice));
        textField     = (EditText)findViewById(KeywordIds.choiceTextField);
        this.prefix   = prefix;

        ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner)findViewById(KeywordIds.choiceSpinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        // selectedIndex starts at 0 to match the spinner, and passing false skips the edit check,
        // so the field is always filled when the dialog is built.
        selectedIndex = 0;
        updateText(false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                updateText(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button okBtn = (Button)findViewById(KeywordIds.choiceOkButton);
        okBtn.setOnClickListener(okListener);

        Button cancelBtn = (Button)findViewById(KeywordIds.choiceCancelButton);
        cancelBtn.setOnClickListener(cancelListener);

        this.resultMessage = resultMessage;
    }

    /**
     * With checkExisting true, the text is replaced only if it still equals the value generated
     * for the previous selection, which selectedIndex holds. Example with prefix "Rec" and items
     * "A", "B", "C": the text is "Rec A", the user picks the third item, the text becomes "Rec C"
     * and selectedIndex becomes 2. If the user had typed "Talk" instead, the text stays and
     * selectedIndex keeps 0, so later picks still compare against "Rec A".
     */
    private void updateText(boolean checkExisting)
    {
        if (checkExisting) {
            Editable text = textField.getText();
            if (!(prefix + " " + choices.get(selectedIndex)).contentEquals(text)) {
                return; // User changed the text!
            }
        }

        int selectedItemPosition = spinner.getSelectedItemPosition();
        String str = (String)choices.get(selectedItemPosition);
        textField.setText(prefix + " " + str);
        // Set only after the text, so it always names the item the field was last filled from.
        selectedIndex = spinner.getSelectedItemPosition();
    }

}
