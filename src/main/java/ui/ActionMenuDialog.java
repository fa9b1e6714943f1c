package ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.galvolix.mp3cutter.R;

/**
 * What to do with a file just saved: its buttons send their own id back in the message's arg1.
 */
public class ActionMenuDialog extends Dialog {
    private final Message response;

    public ActionMenuDialog(Context context, Message response) {
        super(context);
        this.response = response;
        // The content view must be set first, since findViewById below looks inside it.
        setContentView(R.layout.dialog_action_menu);
        setTitle(R.string.alert_title_success);
        // One listener serves every button; the view id tells them apart.
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionMenuDialog.this.response.arg1 = view.getId();
                // The message goes to its handler, and the dialog closes right after.
                ActionMenuDialog.this.response.sendToTarget();
                dismiss();
            }
        };
        findViewById(R.id.button_make_default).setOnClickListener(choose);
        findViewById(R.id.button_share).setOnClickListener(choose);
    }
}
