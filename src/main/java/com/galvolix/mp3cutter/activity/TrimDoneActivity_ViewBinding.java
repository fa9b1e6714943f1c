/*
 * Binds TrimDoneActivity's five annotated view fields from the inflated layout in the constructor,
 * failing with a descriptive error when a required view is missing or of the wrong type, and
 * clears them again in unbind.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galvolix.inappbillingadfree.RemoveAdView;
import com.galvolix.mp3cutter.R;

import butterknife.internal.Utils;

public class TrimDoneActivity_ViewBinding implements Unbinder {
  private TrimDoneActivity target;

  public TrimDoneActivity_ViewBinding(TrimDoneActivity target, View source) {
    this.target = target;

    target.mOptions = Utils.findRequiredViewAsType(source, R.id.options, "field 'mOptions'", TextView.class);
    target.mMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mMenu'", TextView.class);
    target.mPlay = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlay'", TextView.class);
    target.removeAdView = Utils.findRequiredViewAsType(source, R.id.remove_ad, "field 'removeAdView'", RemoveAdView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TrimDoneActivity target = this.target;
    // A second unbind throws, since the first one cleared target. Nulling each field lets the
    // activity drop its view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptions = null;
    target.mMenu = null;
    target.mPlay = null;
    target.removeAdView = null;
    target.bannerContainer = null;
  }
}
