/*
 * Contract that VoucherPresenter drives through loadVoucher; the view also names its analytics
 * labels.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout;

/**
 * The payment voucher screen.
 */
public interface VoucherView {
    void loadVoucher();

    String getAnalyticsName();

    String getAnalyticsCategory();
}
