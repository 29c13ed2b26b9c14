/*
 * Contract for the recent-orders screen: the presenter pushes the list and open requests into it,
 * while DeliveryStateAdapter calls onDeliveryClick when a row is tapped.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.delivery_state;

import com.mivirel.android.domiciliosbogota.model.post_delivery.LastDeliveries;

import java.util.List;

/**
 * The screen of the user's recent orders.
 */
public interface DeliveryStateView {
    void showDeliveries(List<LastDeliveries> deliveries);

    void openDeliveryDetail(LastDeliveries delivery);

    void onDeliveryClick(LastDeliveries item, int position);
}
