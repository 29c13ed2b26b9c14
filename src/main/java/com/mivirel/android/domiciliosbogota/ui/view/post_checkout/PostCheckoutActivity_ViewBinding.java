/*
 * Fills every view field declared on PostCheckoutActivity from the inflated layout passed as
 * source, after the parent binding has filled the fields that DeliveryActivity declares. Every
 * lookup is required. ButterKnife's Utils throws an IllegalStateException naming the field if the
 * id is absent from source or if the view found is not of the requested class. So the layout must
 * contain all of these ids with matching widget types. Fields bound through findRequiredView stay
 * typed as plain View and get no class check. The rest are cast to the class given.
 */
package com.mivirel.android.domiciliosbogota.ui.view.post_checkout;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryActivity_ViewBinding;
import com.mivirel.android.limadelivery.R;
import com.github.siyamed.shapeimageview.CircularImageView;

public class PostCheckoutActivity_ViewBinding extends DeliveryActivity_ViewBinding {
    /**
     * The activity whose fields this binding filled, kept after construction.
     */
    private PostCheckoutActivity target;

    @UiThread
    public PostCheckoutActivity_ViewBinding(PostCheckoutActivity target, View source) {
        // The parent binding runs first, so the inherited DeliveryActivity fields are set before
        // these subclass fields.
        super(target, source);

        this.target = target;

        // The quoted field description only appears in the exception message when the lookup
        // fails. Changing it does not affect binding.
        target.mPaymentMethodTv = Utils.findRequiredViewAsType(source, R.id.payment_method_tv, "field 'mPaymentMethodTv'", TextView.class);
        // The element in the layout must be a CircularImageView from the shapeimageview library,
        // or a subclass of it, or this cast check fails at bind time.
        target.pictureImg = Utils.findRequiredViewAsType(source, R.id.picture_img, "field 'pictureImg'", CircularImageView.class);
        target.mSupportKind = Utils.findRequiredViewAsType(source, R.id.kind_tv, "field 'mSupportKind'", TextView.class);
        target.mEstablishmentTv = Utils.findRequiredViewAsType(source, R.id.establishment_tv, "field 'mEstablishmentTv'", TextView.class);
        target.mLogisticBall1 = Utils.findRequiredViewAsType(source, R.id.logistic_ball_1, "field 'mLogisticBall1'", TextView.class);
        target.mLogisticSubtitle2 = Utils.findRequiredViewAsType(source, R.id.logistic_subtitle_2, "field 'mLogisticSubtitle2'", TextView.class);
        target.mSubtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv, "field 'mSubtitleTv'", TextView.class);
        target.mOrderNumberTv = Utils.findRequiredViewAsType(source, R.id.order_number_tv, "field 'mOrderNumberTv'", TextView.class);
        target.mLogisticTitle1 = Utils.findRequiredViewAsType(source, R.id.logistic_title_1, "field 'mLogisticTitle1'", TextView.class);
        target.mContactBtn = Utils.findRequiredViewAsType(source, R.id.contact_btn, "field 'mContactBtn'", Button.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTv'", TextView.class);
        target.mLogisticBall2 = Utils.findRequiredViewAsType(source, R.id.logistic_ball_2, "field 'mLogisticBall2'", TextView.class);
        // The field name and the id name differ here. Renaming either the layout id or the field
        // means editing this line by hand.
        target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.address_list_collapsing_toolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.mReasonTv = Utils.findRequiredViewAsType(source, R.id.reason_tv, "field 'mReasonTv'", TextView.class);
        // The logistic connector lines are bound as plain View, so the layout can use any widget
        // type for them.
        target.mLogisticLine1 = Utils.findRequiredView(source, R.id.logistic_line_1, "field 'mLogisticLine1'");
        target.mLocationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'mLocationTv'", TextView.class);
        target.mLogisticBall3 = Utils.findRequiredViewAsType(source, R.id.logistic_ball_3, "field 'mLogisticBall3'", TextView.class);
        target.containerSupport = Utils.findRequiredView(source, R.id.container_support, "field 'containerSupport'");
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
        target.headerContainer = Utils.findRequiredView(source, R.id.layout_data_header_container, "field 'headerContainer'");
        target.mLogisticLine2 = Utils.findRequiredView(source, R.id.logistic_line_2, "field 'mLogisticLine2'");
        target.coordinatorContainer = Utils.findRequiredView(source, R.id.coordinator_container, "field 'coordinatorContainer'");
        // The app bar is looked up by an id whose name differs from its field, like the collapsing
        // toolbar above.
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.address_book_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mLogisticSubtitle1 = Utils.findRequiredViewAsType(source, R.id.logistic_subtitle_1, "field 'mLogisticSubtitle1'", TextView.class);
        target.mDeliveryTimeTv = Utils.findRequiredViewAsType(source, R.id.delivery_time_tv, "field 'mDeliveryTimeTv'", TextView.class);
        target.mLogisticLine3 = Utils.findRequiredView(source, R.id.logistic_line_3, "field 'mLogisticLine3'");
        target.mLogisticBall4 = Utils.findRequiredViewAsType(source, R.id.logistic_ball_4, "field 'mLogisticBall4'", TextView.class);
        target.mLogisticTitle3 = Utils.findRequiredViewAsType(source, R.id.logistic_title_3, "field 'mLogisticTitle3'", TextView.class);
        target.mLogisticTitle2 = Utils.findRequiredViewAsType(source, R.id.logistic_title_2, "field 'mLogisticTitle2'", TextView.class);
        target.mSeeVoucherBtn = Utils.findRequiredViewAsType(source, R.id.see_voucher_btn, "field 'mSeeVoucherBtn'", Button.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.post_checkout_toolbar, "field 'mToolbar'", Toolbar.class);
        // The logistic status block must be a ConstraintLayout in the layout. It holds the
        // numbered balls, titles, subtitles and lines bound in this constructor.
        target.mLogisticView = Utils.findRequiredViewAsType(source, R.id.logistic_status, "field 'mLogisticView'", ConstraintLayout.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
        // The backdrop image id feeds the field holding the toolbar image.
        target.mToolbarImageView = Utils.findRequiredViewAsType(source, R.id.backdrop_img, "field 'mToolbarImageView'", ImageView.class);
        // The header is bound as a plain View, with no type requirement.
        target.mHeaderView = Utils.findRequiredView(source, R.id.header_post_checkout, "field 'mHeaderView'");
        target.mLogisticTitle4 = Utils.findRequiredViewAsType(source, R.id.logistic_title_4, "field 'mLogisticTitle4'", TextView.class);
    }
}
