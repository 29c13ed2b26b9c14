/*
 * Shows an order voucher as HTML inside a WebView. start copies the caller's bundle into the
 * launch intent, which must carry the HTML under the "VOUCHER" extra. onCreate binds the views,
 * masks the WebView with Appsee, sets up a toolbar whose home button closes the screen, and then
 * starts the VoucherPresenter. loadVoucher, the VoucherView callback, reads the HTML back from the
 * intent and renders it. The same screen name and category feed both the screen getters and the
 * analytics getters.
 */
package com.mivirel.android.domiciliosbogota.ui.view.post_checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.mivirel.android.domiciliosbogota.common.di.DiComponent;
import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.VoucherPresenter;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.VoucherView;
import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryActivity;
import com.mivirel.android.limadelivery.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import javax.inject.Inject;

public class VoucherActivity extends DeliveryActivity implements VoucherView {

    @Inject PostCheckoutInteractor postCheckoutInteractor;

    /**
     * Returned by both getScreenName and getAnalyticsName, so the two reports always use the same
     * label.
     */
    private String screenName = "Voucher";
    private String screenCategory = "other";

    @BindView(R.id.toolbar_voucher) Toolbar mToolbar;
    @BindView(R.id.web_view) WebView mWebView;

    /**
     * Every extra in the bundle is copied onto the intent. The caller must put the voucher HTML
     * under "VOUCHER" for loadVoucher to find it.
     */
    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, VoucherActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time with Firebase Performance's AppStartTrace before any other
        // setup runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.mivirel.android.domiciliosbogota.ui.view.post_checkout.VoucherActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        // Binding must come before the next two calls, because they use mWebView and mToolbar,
        // which are null until ButterKnife fills them.
        ButterKnife.bind(this);
        // Appsee masks this view in its session recordings, so the voucher content is hidden from
        // them.
        Appsee.markViewAsSensitive(mWebView);
        setupToolbar();
        ((VoucherPresenter) getPresenter()).start();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed mToolbar, so getSupportActionBar returns that
        // toolbar's action bar here.
        getSupportActionBar().setTitle(getString(R.string.voucher_toolbar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up button shows a close icon, and onOptionsItemSelected treats it as closing the
        // screen.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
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

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the item still goes to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void finish() {
        // The transition override comes right after finish so that this activity's exit uses the
        // stay and slide animation pair.
        super.finish();
        overridePendingTransition(R.anim.dummy_stay_anim, R.anim.slide_from_bottom_out_activity);
    }

    @Override public VoucherPresenter createPresenter() {
        // The presenter gets the injected PostCheckoutInteractor, the baseInteractor inherited
        // from DeliveryActivity, and this activity as its view.
        return new VoucherPresenter(postCheckoutInteractor, baseInteractor, this);
    }

    @Override public void loadVoucher() {
        // The voucher HTML travels in the launching intent's extras
        String voucherBody = getIntent().getStringExtra("VOUCHER");
        // With a null base URL the page has no origin of its own, so relative links in the voucher
        // HTML do not resolve to any server.
        mWebView.loadDataWithBaseURL(null, voucherBody, "text/html", "utf-8", null);
    }

    @Override public String getAnalyticsName() {
        return screenName;
    }

    @Override public String getAnalyticsCategory() {
        return screenCategory;
    }

    @Override
    protected void onStart() {
        // Records onStart time for the AppStartTrace before the framework's onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.mivirel.android.domiciliosbogota.ui.view.post_checkout.VoucherActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Records onResume time in the same way as onCreate and onStart.
        AppStartTrace.setLauncherActivityOnResumeTime("com.mivirel.android.domiciliosbogota.ui.view.post_checkout.VoucherActivity");
        super.onResume();
    }
}
