package com.mivirel.android.domiciliosbogota.model.order;

/**
 * An order, as the screens after the checkout know it: by its number.
 */
public class Order {
    private final String id;

    public Order(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
