package com.mivirel.android.domiciliosbogota.model.dto.push;

import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.PostCheckoutType;

/**
 * A push that arrives while a screen is open: what it is about.
 */
public class InternalPushResponseDto {
    private final PostCheckoutType status;

    public InternalPushResponseDto(PostCheckoutType status) {
        this.status = status;
    }

    public PostCheckoutType getStatus() {
        return status;
    }
}
