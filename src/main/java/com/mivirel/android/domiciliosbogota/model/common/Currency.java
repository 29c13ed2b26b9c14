package com.mivirel.android.domiciliosbogota.model.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A city's currency: its code, and the format the app writes amounts in (the city's Currency
 * object, kept as text so it can travel in a Bundle).
 */
public class Currency implements Serializable {
    private final String json;

    public Currency(JSONObject currency) {
        json = currency.toString();
    }

    public String getCode() {
        return toJson().optString("code");
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
