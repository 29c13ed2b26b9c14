/*
 * Lists the user's active orders in a RecyclerView, with pull-to-refresh. onCreate binds the
 * views, reads the currency once from the DeliveryStatePresenter, and asks it to load deliveries.
 * The presenter answers through showDeliveries, which stops the refresh spinner, swaps the
 * progress bar for the list and builds a new adapter. Row taps go to the presenter via
 * onDeliveryClick. The openDeliveryDetail callback opens OrderDetailActivity for one order. A
 * swipe, or any push whose status is not CHAT, reloads the list with loadDeliveries(true).
 */
package com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.common.di.DiComponent;
import com.mivirel.android.domiciliosbogota.domain.common.CommonSetUpInteractor;
import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.dto.push.InternalPushResponseDto;
import com.mivirel.android.domiciliosbogota.model.post_delivery.LastDeliveries;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.PostCheckoutType;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.delivery_state.DeliveryStatePresenter;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.delivery_state.DeliveryStateView;
import com.mivirel.android.domiciliosbogota.ui.utils.AnimationUtils;
import com.mivirel.android.domiciliosbogota.ui.utils.ViewUtils;
import com.mivirel.android.domiciliosbogota.ui.view.adapters.DeliveryStateAdapter;
import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryActivity;
import com.mivirel.android.limadelivery.ui.OrderDetailActivity;
import com.mivirel.android.limadelivery.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;

import javax.inject.Inject;

public class DeliveryStateActivity extends DeliveryActivity implements SwipeRefreshLayout.OnRefreshListener, DeliveryStateView {

    private static final String TAG = DeliveryStateActivity.class.getSimpleName();

    private final String screenName = "ActiveOrders";
    private final String screenCategory = "user_account";

    /**
     * A new adapter replaces this one on every showDeliveries call.
     */
    private DeliveryStateAdapter adapter;
    /**
     * Read once in onCreate and passed to every adapter built afterwards.
     */
    private Currency currency;

    @BindView(R.id.toolbar_delivery_state) Toolbar mToolbar;
    @BindView(R.id.recycler_delivery_state) RecyclerView mRecycler;
    @BindView(R.id.container) View mContainerView;
    @BindView(R.id.delivery_state_prg) ProgressBar mProgressBar;
    @BindView(R.id.refresh_ly) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Both interactors are injected into the fields, then handed to the presenter in
     * createPresenter.
     */
    @Inject PostCheckoutInteractor postCheckoutInteractor;
    @Inject CommonSetUpInteractor commonSetUpInteractor;

    /**
     * Starts the screen with no extras. It needs nothing from the caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DeliveryStateActivity.class);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state.DeliveryStateActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_state);
        ButterKnife.bind(this);
        // The currency is read before the first load is requested, so it is already set whenever
        // showDeliveries builds the adapter.
        currency = ((DeliveryStatePresenter) getPresenter()).getCurrency();
        setupToolbar();
        ((DeliveryStatePresenter) getPresenter()).loadDeliveries(false);

        // Registering this activity as the listener makes a swipe call onRefresh. ViewUtils then
        // applies the shared styling for swipe refresh.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            ViewUtils.configureSwipeRefresh(mSwipeRefreshLayout);
        }
    }

    @Override protected void inject(DiComponent component) {
        component.inject(this);
    }

    @Override protected String getScreenName() {
        return screenName;
    }

    @Override protected String getScreenCategory() {
        return screenCategory;
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        // Unlike VoucherActivity, this passes the string resource id straight to setTitle.
        getSupportActionBar().setTitle(R.string.delivery_state_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with the slide-out animation from finish, then the item still
        // goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void finish() {
        super.finish();
        // Applies the exit animation pair right after finish, the same as in VoucherActivity.
        overridePendingTransition(R.anim.dummy_stay_anim, R.anim.slide_from_bottom_out_activity);
    }

    @Override public DeliveryStatePresenter createPresenter() {
        // Unlike the voucher presenter, this one also receives CommonSetUpInteractor, the source
        // of the currency read in onCreate.
        return new DeliveryStatePresenter(postCheckoutInteractor, commonSetUpInteractor, baseInteractor, this);
    }

    @Override public void showDeliveries(List<LastDeliveries> data) {
        // The refresh spinner is stopped on every result, whether the load came from onCreate, a
        // swipe or a push.
        mSwipeRefreshLayout.setRefreshing(false);
        // Both animations take the container's current height as an argument alongside the list
        // and the progress bar.
        AnimationUtils.animateIn(mRecycler, true, 500, mContainerView.getHeight());
        AnimationUtils.animateOut(mProgressBar, true, 200, mContainerView.getHeight());
        // The progress bar is set GONE directly, right after its out-animation is started.
        mProgressBar.setVisibility(View.GONE);
        // A new adapter and layout manager are installed on every call, so each load replaces the
        // whole list instead of updating it.
        adapter = new DeliveryStateAdapter(data, this, getResources(), currency, false);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(adapter);
    }

    @Override
    public void onDeliveryClick(LastDeliveries item, int position) {
        ((DeliveryStatePresenter) getPresenter()).onDeliverySelected(item);
    }

    @Override
    public void openDeliveryDetail(LastDeliveries delivery) {
        Bundle bundle = new Bundle();
        // The detail screen receives the status as a string, plus IS_FROM_CHECKOUT false marking
        // that it was opened from this list, not from a checkout.
        bundle.putString("CHECKOUT_TYPE", delivery.getStatus().toString());
        bundle.putBoolean("IS_FROM_CHECKOUT", false);
        // The order itself travels only as the string returned by its toString, so
        // OrderDetailActivity must rebuild it from that form.
        startActivity(new Intent(this, OrderDetailActivity.class).putExtras(bundle).putExtra("order", delivery.toString()));
    }

    @Override
    public void onPushReceived(final InternalPushResponseDto push) {
        // The base handling of the push runs first, whatever its status.
        super.onPushReceived(push);
        // Chat pushes do not change the order list
        if(push.getStatus() != PostCheckoutType.CHAT) {
            ((DeliveryStatePresenter) presenter).loadDeliveries(true);
        }
    }

    /**
     * Called by SwipeRefreshLayout on a pull gesture. It reloads with true, the same flag used for
     * push-driven reloads.
     */
    @Override public void onRefresh() {
        ((DeliveryStatePresenter) getPresenter()).loadDeliveries(true);
    }

    @Override
    protected void onStart() {
        // Records onStart time for the AppStartTrace before the framework's onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state.DeliveryStateActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Records onResume time for the AppStartTrace before the framework's onResume runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state.DeliveryStateActivity");
        super.onResume();
    }
}
