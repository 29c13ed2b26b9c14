/*
 * Binds MenuCommentsAdapter.MessageViewHolder through ButterKnife. The constructor pulls nine
 * views of a comment row (author, rating, text, order count, date and the optional reply) into the
 * holder. unbind nulls each of them and drops the target, so the binding no longer references the
 * holder.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;
import com.github.siyamed.shapeimageview.CircularImageView;

public class MenuCommentsAdapter$MessageViewHolder_ViewBinding implements Unbinder {
  private MenuCommentsAdapter.MessageViewHolder target;

  @UiThread
  public MenuCommentsAdapter$MessageViewHolder_ViewBinding(MenuCommentsAdapter.MessageViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required, so a comment row layout that lacks any of these ids, or holds a
    // view of another type, fails here rather than later in MessageViewHolder.bind.
    target.mCommentContent = Utils.findRequiredViewAsType(source, R.id.menu_comment_content_tv, "field 'mCommentContent'", TextView.class);
    target.mUserRating = Utils.findRequiredViewAsType(source, R.id.menu_comment_user_rating, "field 'mUserRating'", RatingBar.class);
    target.mResponseContent = Utils.findRequiredViewAsType(source, R.id.menu_comment_response_content_tv, "field 'mResponseContent'", TextView.class);
    target.mNumberOfOrders = Utils.findRequiredViewAsType(source, R.id.menu_comment_number_of_orders_tv, "field 'mNumberOfOrders'", TextView.class);
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.menu_comment_avatar_iv, "field 'mUserImage'", CircularImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.menu_comment_user_name_tv, "field 'mUserName'", TextView.class);
    target.mDateSinceComment = Utils.findRequiredViewAsType(source, R.id.menu_comment_date_since, "field 'mDateSinceComment'", TextView.class);
    // The reply container is taken as a plain View because bindResponse only toggles its
    // visibility.
    target.mResponseContainer = Utils.findRequiredView(source, R.id.menu_comment_response_container, "field 'mResponseContainer'");
    target.mResponseNameContent = Utils.findRequiredViewAsType(source, R.id.menu_comment_response_user_name_tv, "field 'mResponseNameContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuCommentsAdapter.MessageViewHolder target = this.target;
    // Calling unbind twice throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All nine fields are reset, so the holder keeps no reference to any bound view.
    target.mCommentContent = null;
    target.mUserRating = null;
    target.mResponseContent = null;
    target.mNumberOfOrders = null;
    target.mUserImage = null;
    target.mUserName = null;
    target.mDateSinceComment = null;
    target.mResponseContainer = null;
    target.mResponseNameContent = null;
  }
}
