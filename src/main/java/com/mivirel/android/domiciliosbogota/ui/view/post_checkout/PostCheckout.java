/*
 * Each constant pairs a string resource id for a post-checkout row title with a drawable resource
 * id for its icon, both fixed in the constructor and read through the getters.
 */
package com.mivirel.android.domiciliosbogota.ui.view.post_checkout;

import com.mivirel.android.limadelivery.R;

public enum PostCheckout{
    ADDRESS(R.string.delivery_in, R.drawable.ic_location),
    ESTABLISHMENT(R.string.establishment_string, R.drawable.ic_cuisine),
    ONLINE_PAYMENT(R.string.pay_method, R.drawable.ic_online_payment),
    /**
     * This row shows the same title and icon as ONLINE_PAYMENT; only the constant itself tells
     * them apart.
     */
    IN_HOME_PAYMENT(R.string.pay_method, R.drawable.ic_online_payment),
    ORDER_NUMBER(R.string.order_number, R.drawable.ic_order);

    int mTitleString;
    int mIco;

    PostCheckout(int string, int ico){
        mTitleString = string;
        mIco = ico;
    }

    public int getIco() {
        return mIco;
    }

    public int getTitleString() {
        return mTitleString;
    }
}
