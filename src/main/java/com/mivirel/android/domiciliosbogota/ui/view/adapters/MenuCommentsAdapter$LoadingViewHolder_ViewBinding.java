/*
 * Binds MenuCommentsAdapter.LoadingViewHolder through ButterKnife: the constructor stores the
 * row's progress bar in the holder and unbind clears it.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class MenuCommentsAdapter$LoadingViewHolder_ViewBinding implements Unbinder {
  private MenuCommentsAdapter.LoadingViewHolder target;

  @UiThread
  public MenuCommentsAdapter$LoadingViewHolder_ViewBinding(MenuCommentsAdapter.LoadingViewHolder target,
      View source) {
    this.target = target;

    // Throws if the loading row layout lacks a ProgressBar with this id.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuCommentsAdapter.LoadingViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
