/*
 * Wires EstablishmentMoreInfoDialog to its inflated layout. The constructor looks up each view by
 * id, stores it in the dialog's package-private fields and attaches a click listener that forwards
 * to onCloseDialog. unbind reverses this by clearing the fields and the listener, and it can
 * succeed only once per binding.
 */
package com.mivirel.android.domiciliosbogota.ui.view.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class EstablishmentMoreInfoDialog_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the dialog's fields; null after unbind marks the binding as
     * released.
     */
    private EstablishmentMoreInfoDialog target;

    /**
     * Kept so unbind can detach its click listener.
     */
    private View closeDialogView;

    @UiThread
    public EstablishmentMoreInfoDialog_ViewBinding(EstablishmentMoreInfoDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view has another
        // type; the quoted string names the field in that error.
        target.mNumComments = Utils.findRequiredViewAsType(source, R.id.establishment_num_comments_tv, "field 'mNumComments'", TextView.class);
        target.mDeliveryCost = Utils.findRequiredViewAsType(source, R.id.establishment_delivery_cost_tv, "field 'mDeliveryCost'", TextView.class);
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.establishment_rating_bar, "field 'mRatingBar'", RatingBar.class);
        target.mCategory = Utils.findRequiredViewAsType(source, R.id.establishment_category_tv, "field 'mCategory'", TextView.class);
        // The payment rows are bound as plain View because only their visibility is changed.
        target.mCashMethod = Utils.findRequiredView(source, R.id.cash_method, "field 'mCashMethod'");
        target.mDataphoneMethod = Utils.findRequiredView(source, R.id.dataphone_method, "field 'mDataphoneMethod'");
        target.mSodexoMethod = Utils.findRequiredView(source, R.id.sodexo_method, "field 'mSodexoMethod'");
        target.mMinimumCost = Utils.findRequiredViewAsType(source, R.id.establishment_minimum_order_cost_tv, "field 'mMinimumCost'", TextView.class);
        target.mOnlineMethod = Utils.findRequiredView(source, R.id.online_method, "field 'mOnlineMethod'");
        target.mEstablishmentName = Utils.findRequiredViewAsType(source, R.id.establishment_title_tv, "field 'mEstablishmentName'", TextView.class);
        target.mDeliversIn = Utils.findRequiredViewAsType(source, R.id.establishment_delivers_in_tv, "field 'mDeliversIn'", TextView.class);

        closeDialogView = Utils.findRequiredView(source, R.id.close_dialog, "method 'onCloseDialog'");
        // DebouncingOnClickListener filters rapid repeat taps, so one quick double tap calls
        // onCloseDialog once.
        closeDialogView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EstablishmentMoreInfoDialog target = this.target;
        // A second unbind throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be released while the dialog object lives on.
        target.mNumComments = null;
        target.mDeliveryCost = null;
        target.mRatingBar = null;
        target.mCategory = null;
        target.mCashMethod = null;
        target.mDataphoneMethod = null;
        target.mSodexoMethod = null;
        target.mMinimumCost = null;
        target.mOnlineMethod = null;
        target.mEstablishmentName = null;
        target.mDeliversIn = null;

        // Removing the listener drops the anonymous class's reference to the dialog.
        closeDialogView.setOnClickListener(null);
        closeDialogView = null;
    }
}
