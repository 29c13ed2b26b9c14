/*
 * Connects HelpAdapter.ItemHolder to its row layout through ButterKnife. The constructor finds the
 * image, card and text views in the inflated row and stores them in the holder's fields, and
 * unbind sets those fields back to null.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class HelpAdapter$ItemHolder_ViewBinding implements Unbinder {
  private HelpAdapter.ItemHolder target;

  @UiThread
  public HelpAdapter$ItemHolder_ViewBinding(HelpAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the view is absent or has another type,
    // so the row layout must contain all three ids.
    target.img = Utils.findRequiredViewAsType(source, R.id.profile_dashboard_img, "field 'img'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, com.helpshift.R.id.container, "field 'container'", CardView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.profile_dashboard_text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.container = null;
    target.text = null;
  }
}
