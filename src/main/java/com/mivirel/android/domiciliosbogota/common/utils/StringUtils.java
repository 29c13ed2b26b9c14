/*
 * Formats an amount by handing it, with the currency's JSON (parsed afresh from its stored text),
 * to Util.doubleToMoneyString.
 */
package com.mivirel.android.domiciliosbogota.common.utils;

import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.limadelivery.util.Util;

/**
 * Amounts as the city writes them.
 */
public class StringUtils {

    public static String formatPrice(double value, Currency currency) {
        return Util.doubleToMoneyString(value, currency.toJson());
    }
}
