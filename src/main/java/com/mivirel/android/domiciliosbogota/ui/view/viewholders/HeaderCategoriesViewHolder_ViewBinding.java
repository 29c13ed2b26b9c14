/*
 * Connects HeaderCategoriesViewHolder to its layout by looking up its single image view, and
 * clears that link in unbind.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class HeaderCategoriesViewHolder_ViewBinding implements Unbinder {
  private HeaderCategoriesViewHolder target;

  @UiThread
  public HeaderCategoriesViewHolder_ViewBinding(HeaderCategoriesViewHolder target, View source) {
    this.target = target;

    // Optional lookup: if the layout has no header_menu_category_iv, mContent becomes null instead
    // of the constructor throwing.
    target.mContent = Utils.findOptionalViewAsType(source, R.id.header_menu_category_iv, "field 'mContent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderCategoriesViewHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
  }
}
