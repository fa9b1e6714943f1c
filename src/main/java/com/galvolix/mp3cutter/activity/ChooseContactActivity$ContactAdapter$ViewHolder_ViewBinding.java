/*
 * Looks up the five views of one contact row by id, casts each to its expected type and stores it
 * in the matching field of the row's holder. Each lookup in the constructor is required, so Butter
 * Knife fails with an exception naming the field when an id is missing or the view has the wrong
 * type. unbind nulls those fields. It can run only once per binding, because it clears target
 * first and a second call finds null and throws.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.mp3cutter.R;

public class ChooseContactActivity$ContactAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ChooseContactActivity.ContactAdapter.ViewHolder target;

    public ChooseContactActivity$ContactAdapter$ViewHolder_ViewBinding(ChooseContactActivity.ContactAdapter.ViewHolder target, View source) {
        this.target = target;
        target.mIconRingtone = Utils.findRequiredViewAsType(source, R.id.row_ringtone, "field 'mIconRingtone'", ImageView.class);
        target.mIconStarred = Utils.findRequiredViewAsType(source, R.id.row_starred, "field 'mIconStarred'", ImageView.class);
        target.mDisplayName = Utils.findRequiredViewAsType(source, R.id.row_display_name, "field 'mDisplayName'", TextView.class);
        target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.row_phone_number, "field 'mPhoneNumber'", TextView.class);
        target.mContactIcon = Utils.findRequiredViewAsType(source, R.id.contact_icon, "field 'mContactIcon'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        ChooseContactActivity.ContactAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields is what makes a repeated unbind throw instead of
        // silently doing nothing.
        this.target = null;
        target.mIconRingtone = null;
        target.mIconStarred = null;
        target.mDisplayName = null;
        target.mPhoneNumber = null;
        target.mContactIcon = null;
    }
}
