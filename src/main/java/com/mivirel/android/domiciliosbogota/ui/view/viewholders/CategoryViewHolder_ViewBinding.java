/*
 * Connects CategoryViewHolder to its layout: the constructor stores six views found in the source
 * view into the holder, and unbind nulls them and drops the holder.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.helpshift.R;

public class CategoryViewHolder_ViewBinding implements Unbinder {
  private CategoryViewHolder target;

  @UiThread
  public CategoryViewHolder_ViewBinding(CategoryViewHolder target, View source) {
    this.target = target;

    // Here the unqualified R is the one imported above, not the app's R, to match the divider id
    // the holder declares. The other ids are written with the app's fully qualified R.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    // Required lookups throw if the view is missing, and the typed ones also throw if it is of
    // another type; the error message names the quoted field.
    target.mShadow = Utils.findRequiredView(source, com.mivirel.android.limadelivery.R.id.shadow, "field 'mShadow'");
    target.mFeaturedIcon = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.menu_featured_category_iv, "field 'mFeaturedIcon'", ImageView.class);
    target.mArrowIcon = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.menu_dropdown_category_iv, "field 'mArrowIcon'", ImageView.class);
    target.mCategoryName = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.menu_category_name_tv, "field 'mCategoryName'", TextView.class);
    target.mContainer = Utils.findRequiredView(source, com.mivirel.android.limadelivery.R.id.item_category_container, "field 'mContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryViewHolder target = this.target;
    // Blocks a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDivider = null;
    target.mShadow = null;
    target.mFeaturedIcon = null;
    target.mArrowIcon = null;
    target.mCategoryName = null;
    target.mContainer = null;
  }
}
