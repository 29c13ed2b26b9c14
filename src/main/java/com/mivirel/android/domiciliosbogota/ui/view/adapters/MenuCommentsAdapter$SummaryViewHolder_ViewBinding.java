/*
 * Binds MenuCommentsAdapter.SummaryViewHolder through ButterKnife. The constructor stores the
 * header row's category container, average rating text, description text and rating bar in the
 * holder, and unbind clears them.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class MenuCommentsAdapter$SummaryViewHolder_ViewBinding implements Unbinder {
  private MenuCommentsAdapter.SummaryViewHolder target;

  @UiThread
  public MenuCommentsAdapter$SummaryViewHolder_ViewBinding(MenuCommentsAdapter.SummaryViewHolder target,
      View source) {
    this.target = target;

    // The category container is typed only as ViewGroup because SummaryViewHolder just removes and
    // adds child rows in it.
    target.mRatingCategoriesContainer = Utils.findRequiredViewAsType(source, R.id.menu_rating_categories_container, "field 'mRatingCategoriesContainer'", ViewGroup.class);
    target.mGeneralRatingText = Utils.findRequiredViewAsType(source, R.id.menu_general_rating_tv, "field 'mGeneralRatingText'", TextView.class);
    target.mGeneralRatingDescription = Utils.findRequiredViewAsType(source, R.id.menu_general_rating_description_tv, "field 'mGeneralRatingDescription'", TextView.class);
    // A layout whose view with this id is not a RatingBar throws during this lookup.
    target.mGeneralRatingBar = Utils.findRequiredViewAsType(source, R.id.menu_general_rating_bar, "field 'mGeneralRatingBar'", RatingBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuCommentsAdapter.SummaryViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind already ran, and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRatingCategoriesContainer = null;
    target.mGeneralRatingText = null;
    target.mGeneralRatingDescription = null;
    target.mGeneralRatingBar = null;
  }
}
