/*
 * Presenter of the voucher screen. Its only action is start, which hands the whole job to the
 * view's loadVoucher; it keeps no state besides the view.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout;

import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;

/**
 * Shows the voucher of the order.
 */
public class VoucherPresenter {
    private final VoucherView view;

    public VoucherPresenter(PostCheckoutInteractor postCheckoutInteractor, SessionInteractor sessionInteractor, VoucherView view) {
        this.view = view;
    }

    public void start() {
        view.loadVoucher();
    }
}
