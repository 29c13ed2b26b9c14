/*
 * Connects BannerViewHolder to its layout: the constructor finds banner_iv in the source view and
 * stores it in the holder, and unbind clears both the holder reference and that field.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class BannerViewHolder_ViewBinding implements Unbinder {
  private BannerViewHolder target;

  @UiThread
  public BannerViewHolder_ViewBinding(BannerViewHolder target, View source) {
    this.target = target;

    target.mBannerIv = Utils.findRequiredViewAsType(source, R.id.banner_iv, "field 'mBannerIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBannerIv = null;
  }
}
