/*
 * Presenter of the recent-orders screen. loadDeliveries asks PostCheckoutInteractor for the list
 * and passes it to the view from the callback. A tapped order goes back to the view to open its
 * detail. The currency for the amounts comes from the stored city config, read afresh on each
 * getCurrency call.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.delivery_state;

import com.mivirel.android.domiciliosbogota.domain.common.CommonSetUpInteractor;
import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;
import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.post_delivery.LastDeliveries;

import java.util.List;

/**
 * Loads the user's recent orders into the screen, and opens the one chosen.
 */
public class DeliveryStatePresenter {
    private final PostCheckoutInteractor postCheckoutInteractor;
    private final CommonSetUpInteractor commonSetUpInteractor;
    private final DeliveryStateView view;

    /**
     * SessionInteractor is accepted so that AppModule can supply every dependency of the screen.
     */
    public DeliveryStatePresenter(PostCheckoutInteractor postCheckoutInteractor, CommonSetUpInteractor commonSetUpInteractor,
                                  SessionInteractor sessionInteractor, DeliveryStateView view) {
        this.postCheckoutInteractor = postCheckoutInteractor;
        this.commonSetUpInteractor = commonSetUpInteractor;
        this.view = view;
    }

    /**
     * Parses the stored city config again on each call; with no usable config the Currency is
     * empty.
     */
    public Currency getCurrency() {
        return commonSetUpInteractor.getCommonSetUp().getCurrency();
    }

    /** Always asks the server; refreshing only tells the screen its pull ended. */
    public void loadDeliveries(boolean refresh) {
        // Returns at once; the list arrives later on the main thread, and it is empty when the
        // request failed.
        postCheckoutInteractor.getLastDeliveries(new PostCheckoutInteractor.LastDeliveriesCallback() {
            @Override
            public void onLastDeliveries(List<LastDeliveries> deliveries) {
                // Each completed request replaces what the view shows with its own list.
                view.showDeliveries(deliveries);
            }
        });
    }

    /**
     * No lookup and no request here: the view gets back the same LastDeliveries instance the
     * adapter reported.
     */
    public void onDeliverySelected(LastDeliveries delivery) {
        view.openDeliveryDetail(delivery);
    }
}
