/*
 * Reads the city's currency from the city config JSON that MainActivity.saveInitialConfig stores
 * under JSON_INIT_CONFIG_CITY. The result is wrapped in an immutable CommonSetUp, and the
 * preferences are read again on every call.
 */
package com.mivirel.android.domiciliosbogota.domain.common;

import android.content.SharedPreferences;

import com.mivirel.android.domiciliosbogota.model.common.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings every screen shares: the city's.
 */
public class CommonSetUpInteractor {
    private final SharedPreferences preferences;

    public CommonSetUpInteractor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public CommonSetUp getCommonSetUp() {
        JSONObject currency;
        try {
            // A missing or unparsable config, or one without a Currency object, throws
            // JSONException here.
            currency = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency");
        } catch (JSONException e) {
            // The fallback gives an empty Currency, so callers get a value rather than an
            // exception; amounts are then formatted with an empty currency object.
            currency = new JSONObject();
        }
        return new CommonSetUp(new Currency(currency));
    }

    public static class CommonSetUp {
        private final Currency currency;

        CommonSetUp(Currency currency) {
            this.currency = currency;
        }

        public Currency getCurrency() {
            return currency;
        }
    }
}
