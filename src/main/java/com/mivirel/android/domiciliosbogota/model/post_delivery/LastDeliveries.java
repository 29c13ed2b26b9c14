/*
 * Wraps one order object from the get_ultimos_pedidos reply and reads the fields the order list
 * shows, each on demand. The server's estado_id is turned into a PostCheckoutType through
 * fromStateId.
 */
package com.mivirel.android.domiciliosbogota.model.post_delivery;

import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.PostCheckoutType;

import org.json.JSONObject;

/**
 * One of the user's recent orders (an order of get_ultimos_pedidos); its text is the order's JSON.
 */
public class LastDeliveries {
    private final JSONObject order;

    public LastDeliveries(JSONObject order) {
        this.order = order;
    }

    public PostCheckoutType getStatus() {
        // A missing state reads as empty text, which fromStateId maps to WAITING, as it does every
        // value except "2" and "4".
        return PostCheckoutType.fromStateId(order.optString("estado_id"));
    }

    public String getEstablishmentName() {
        return order.optString("establecimiento_nombre");
    }

    public String getDate() {
        return order.optString("hora");
    }

    public double getTotal() {
        // A missing or non-numeric total reads as 0, and the row then shows 0 formatted.
        return order.optDouble("total", 0);
    }

    @Override
    public String toString() {
        return order.toString();
    }
}
