/*
 * Fills DeliveryStateActivity's container, progress bar, list, toolbar and swipe layout after the
 * parent binding. Each lookup is required and throws at bind time if its id is missing or the
 * widget type differs. The layout must therefore hold all five ids.
 */
package com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryActivity_ViewBinding;
import com.mivirel.android.limadelivery.R;

public class DeliveryStateActivity_ViewBinding extends DeliveryActivity_ViewBinding {
    private DeliveryStateActivity target;

    @UiThread
    public DeliveryStateActivity_ViewBinding(DeliveryStateActivity target, View source) {
        super(target, source);

        this.target = target;

        // The container is bound as a plain View. The activity reads only its height, when it
        // animates the list and progress bar.
        target.mContainerView = Utils.findRequiredView(source, R.id.container, "field 'mContainerView'");
        target.mProgressBar = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.delivery_state_prg, "field 'mProgressBar'", ProgressBar.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.recycler_delivery_state, "field 'mRecycler'", RecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.toolbar_delivery_state, "field 'mToolbar'", Toolbar.class);
        // The swipe layout is always bound here, or binding throws, so the activity finds it set
        // once binding succeeds.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.mivirel.android.limadelivery.R.id.refresh_ly, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }
}
