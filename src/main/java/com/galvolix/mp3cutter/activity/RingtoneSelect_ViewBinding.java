/*
 * Looks up RingtoneSelect's three views in a given root view and writes them into its fields;
 * unbind later nulls those fields and forgets the target.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.mp3cutter.R;

/**
 * Binds RingtoneSelect's list, progress bar and pull-to-refresh layout from
 * activity_ringtone_select; each lookup is required.
 */
public class RingtoneSelect_ViewBinding implements Unbinder {
    private RingtoneSelect target;

    public RingtoneSelect_ViewBinding(RingtoneSelect target, View source) {
        this.target = target;
        target.mRingList = Utils.findRequiredViewAsType(source, R.id.music_list, "field 'mRingList'", ListView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgress'", ProgressBar.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'",
                SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        RingtoneSelect target = this.target;
        // A second unbind fails at once rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be collected while the activity object still exists.
        target.mRingList = null;
        target.mProgress = null;
        target.mSwipeRefresh = null;
    }
}
