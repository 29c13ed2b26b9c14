/*
 * Connects SubcategoryViewHolder to its layout by storing its name text view and its container,
 * and clears both in unbind.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class SubcategoryViewHolder_ViewBinding implements Unbinder {
  private SubcategoryViewHolder target;

  @UiThread
  public SubcategoryViewHolder_ViewBinding(SubcategoryViewHolder target, View source) {
    this.target = target;

    // Neither lookup is required: a missing name view gives null, and findViewById also returns
    // null when subcategory_container is absent.
    target.mCategoryName = Utils.findOptionalViewAsType(source, R.id.subcategory_name_tv, "field 'mCategoryName'", TextView.class);
    target.mContainer = source.findViewById(R.id.subcategory_container);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubcategoryViewHolder target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryName = null;
    target.mContainer = null;
  }
}
