package com.galvolix.mp3cutter.dialog;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.galvolix.mp3cutter.R;

import ui.ActionMenuDialog;

/**
 * The post-save choices with one more: assign the file to a contact. Its id comes back in arg1
 * like the others.
 */
public class OptionsDialog extends ActionMenuDialog {

    /**
     * The base constructor wires the other buttons to the same message. This button reports its id
     * in arg1 the same way.
     */
    public OptionsDialog(Context context, final Message response) {
        super(context, response);
        View chooseContact = findViewById(R.id.button_choose_contact);
        // Only this dialog shows the contact button. The base class attaches no listener to it.
        chooseContact.setVisibility(View.VISIBLE);
        chooseContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                response.arg1 = view.getId();
                response.sendToTarget();
                dismiss();
            }
        });
    }
}
