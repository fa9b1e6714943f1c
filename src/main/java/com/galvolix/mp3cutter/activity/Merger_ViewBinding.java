/*
 * Binds the merge button and the list view of a Merger to its two fields from a source view,
 * failing if either view is missing or of the wrong type.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.galvolix.mp3cutter.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import butterknife.internal.Utils;

public class Merger_ViewBinding implements Unbinder {
    private Merger target;

    public Merger_ViewBinding(Merger target, View source) {
        this.target = target;
        target.mDList = Utils.findRequiredViewAsType(source, R.id.d_list, "field 'mDList'", DynamicListView.class);
        target.mMerge = Utils.findRequiredViewAsType(source, R.id.btn_merge, "field 'mMerge'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        Merger target = this.target;
        // Unbinding a second time throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDList = null;
        target.mMerge = null;
    }
}
