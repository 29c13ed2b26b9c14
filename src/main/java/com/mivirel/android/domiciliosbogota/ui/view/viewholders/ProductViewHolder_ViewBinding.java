/*
 * Connects ProductViewHolder to its layout: the constructor finds twelve views by id in the source
 * view and stores them in the holder's public fields, and unbind drops the holder and nulls the
 * same twelve fields.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class ProductViewHolder_ViewBinding implements Unbinder {
  private ProductViewHolder target;

  @UiThread
  public ProductViewHolder_ViewBinding(ProductViewHolder target, View source) {
    this.target = target;

    // Every lookup here is required. If the layout lacks any of these ids, or a text or image id
    // points to another view type, construction throws with the quoted field name.
    target.mAddBtn = Utils.findRequiredView(source, R.id.product_plus_quantity_view, "field 'mAddBtn'");
    target.mName = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'mName'", TextView.class);
    target.mAddBigBtn = Utils.findRequiredView(source, R.id.product_plus_quantity_big_btn_view, "field 'mAddBigBtn'");
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.product_price_tv, "field 'mPrice'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.product_description_tv, "field 'mDescription'", TextView.class);
    target.mAddRemoveSection = Utils.findRequiredView(source, R.id.product_quantity_container, "field 'mAddRemoveSection'");
    target.mContinueExtras = Utils.findRequiredViewAsType(source, R.id.product_continue_extras_iv, "field 'mContinueExtras'", ImageView.class);
    target.mRemoveBtn = Utils.findRequiredView(source, R.id.product_minus_quantity_view, "field 'mRemoveBtn'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.product_iv, "field 'mImage'", ImageView.class);
    target.mCurrentQuantity = Utils.findRequiredViewAsType(source, R.id.current_product_quantity_tv, "field 'mCurrentQuantity'", TextView.class);
    target.mDividerLine = Utils.findRequiredView(source, R.id.product_divider_line, "field 'mDividerLine'");
    // Bound last; the holder sets both the background colour and the row click listener on this
    // view.
    target.mMainContainer = Utils.findRequiredView(source, R.id.product_main_container, "field 'mMainContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductViewHolder target = this.target;
    // A second unbind throws IllegalStateException, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these are nulled, any later bind on the holder would reach null views.
    target.mAddBtn = null;
    target.mName = null;
    target.mAddBigBtn = null;
    target.mPrice = null;
    target.mDescription = null;
    target.mAddRemoveSection = null;
    target.mContinueExtras = null;
    target.mRemoveBtn = null;
    target.mImage = null;
    target.mCurrentQuantity = null;
    target.mDividerLine = null;
    target.mMainContainer = null;
  }
}
