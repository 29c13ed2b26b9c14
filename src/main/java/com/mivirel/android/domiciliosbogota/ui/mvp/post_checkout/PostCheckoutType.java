package com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout;

/**
 * Where an order stands (the server's estado_id), and the chat, which pushes talk about too.
 */
public enum PostCheckoutType {
    WAITING, CONFIRMED, REJECTED, CHAT;

    public static PostCheckoutType fromStateId(String stateId) {
        switch (stateId.trim()) {
            case "2":
                return CONFIRMED;
            case "4":
                return REJECTED;
            default:
                return WAITING;
        }
    }
}
