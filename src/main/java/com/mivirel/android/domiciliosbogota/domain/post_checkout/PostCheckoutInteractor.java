package com.mivirel.android.domiciliosbogota.domain.post_checkout;

import com.mivirel.android.domiciliosbogota.model.order.Order;

/**
 * The order the screens after the checkout are about.
 */
public class PostCheckoutInteractor {
    private final Order order;

    public PostCheckoutInteractor(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public Order getPlacedOrder() {
        return order;
    }
}
