/*
 * Read-only view over the server's establishment JSON. Each getter reads its field when called,
 * through opt accessors, so a missing field gives empty text, zero or false instead of an
 * exception. Nothing is cached, and changes to the JSON object show through.
 */
package com.mivirel.android.domiciliosbogota.model.establishment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant, read from the server's Establecimiento object.
 */
public class Establishment {
    private final JSONObject data;

    public Establishment(JSONObject data) {
        this.data = data;
    }

    public String getName() {
        return data.optString("nombre");
    }

    /** Payment methods as the dialog names them: "Efectivo", "Tarjeta", "pago online", "Bonos". */
    public List<String> getPaymentMethodsStringList() {
        List<String> methods = new ArrayList<>();
        // A missing field splits into one empty entry, so the list then holds a single empty
        // string.
        for (String method : data.optString("metodos_de_pago").split(",")) {
            String m = method.trim().toLowerCase();
            // Matching ignores case and surrounding spaces: " Tarjeta " gives "Tarjeta" and
            // "ONLINE" gives "pago online". An unknown method is kept trimmed, in its original
            // case.
            methods.add(m.equals("efectivo") ? "Efectivo" : m.equals("tarjeta") ? "Tarjeta" : m.equals("online") ? "pago online" : m.equals("bonos") ? "Bonos" : method.trim());
        }
        return methods;
    }

    public double getMinimumOrderCost() {
        // A numeric string such as "15000" is parsed too; a missing or non-numeric value reads as
        // 0.
        return data.optDouble("pedido_minimo", 0);
    }

    /** Minutes: the leading number of the delivery time. */
    public int getDeliveryTime() {
        // Keeps the first run of digits: "30-45 min" becomes "30". Text with no digit does not
        // match and comes back unchanged, so the check below makes it 0.
        String digits = data.optString("tiempo_domicilio").replaceAll("^\\D*(\\d+).*$", "$1");
        // A digit run longer than an int can hold makes parseInt throw NumberFormatException.
        return digits.matches("\\d+") ? Integer.parseInt(digits) : 0;
    }

    public String getBaseDeliveryFunction() {
        return data.optString("funcion_domicilio");
    }

    public String getMainCategory() {
        // First entry of the comma-separated list, trimmed: "Pizza, Pasta" gives "Pizza"; a
        // missing field gives empty text.
        return data.optString("categorias").split(",")[0].trim();
    }

    public float getRating() {
        // Missing or non-numeric ratings read as 0.
        return (float) data.optDouble("rating", 0);
    }

    public int getRatingQuantity() {
        JSONArray comments = data.optJSONArray("comentarios");
        return comments == null ? 0 : comments.length();
    }

    public boolean hasOnlinePayment() {
        JSONObject payment = data.optJSONObject("configuracion_pago");
        // Needs both a configuracion_pago object and a true pago_online flag in it; optBoolean
        // also accepts the string "true".
        return payment != null && payment.optBoolean("pago_online");
    }
}
