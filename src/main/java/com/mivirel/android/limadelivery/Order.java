/*
 * Keeps the one order being built as static fields, so any screen can read or change it without
 * holding an instance. Constructing an Order resets every field to an empty JSON object and the
 * product list to an empty list; the application does this at startup. setDelivery both stores the
 * delivery and rebuilds the product list from its establishment items, with JSON errors printed
 * and swallowed. Getters hand back the stored objects themselves, so changes made through them
 * alter the shared order.
 */
package com.mivirel.android.limadelivery;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    private static boolean isWithoutDelivery = false;
    private static JSONObject address = new JSONObject();
    private static JSONObject user = new JSONObject();
    private static JSONObject delivery = new JSONObject();
    private static JSONObject coupon = new JSONObject();
    private static JSONObject infoPago = new JSONObject();

    /**
     * Null until the constructor first runs; after that only setDelivery rebuilds it.
     */
    private static List<Map<String, Object>> products;

    public Order() {
        isWithoutDelivery = false;
        address = new JSONObject();
        user = new JSONObject();
        delivery = new JSONObject();
        coupon = new JSONObject();
        infoPago = new JSONObject();
        products = new ArrayList<Map<String, Object>>();
    }

    public static boolean isWithoutDelivery() {
        return isWithoutDelivery;
    }

    public static void setIsWithoutDelivery(boolean isWithoutDelivery) {
        Order.isWithoutDelivery = isWithoutDelivery;
    }

    public static JSONObject getAddress() {
        return address;
    }

    public static void setAddress(JSONObject address) {
        Order.address = address;
    }

    public static JSONObject getUser() {
        return user;
    }

    public static void setUser(JSONObject user) {
        Order.user = user;
    }

    public static JSONObject getDelivery() {
        return delivery;
    }

    public static void setDelivery(JSONObject delivery) {
        Order.delivery = delivery;
        // A JSONException from a non-object item ends the rebuild here; the list keeps the items
        // added before the failure.
        try {
            setProducts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getCoupon() {
        return coupon;
    }

    public static void setCoupon(JSONObject coupon) {
        Order.coupon = coupon;
    }

    public static JSONObject getInfoPago() {
        return infoPago;
    }

    public static void setInfoPago(JSONObject infoPago) {
        Order.infoPago = infoPago;
    }

    public static List<Map<String, Object>> getProducts() {
        return products;
    }

    // Rebuilds the DataLayer product list from the items of the current delivery
    private static void setProducts() throws JSONException {
        // A new list each time, so products from an earlier delivery are dropped rather than
        // appended to.
        products = new ArrayList<Map<String, Object>>();

        // Reads the "items" array inside the delivery's "establecimiento" object.
        JSONArray products_json = delivery.optJSONObject("establecimiento").optJSONArray("items");

        for (int i = 0; i < products_json.length(); i++) {
            // Price comes from "total" with 0 as default, brand is the establishment's "nombre",
            // and quantity is always 1; e.g. {"name":"Pizza","id":"7","total":25.5} gives name
            // Pizza, id 7, price 25.5, category "".
            Map<String, Object> item = DataLayer.mapOf("name", products_json.getJSONObject(i).optString("name", ""),
                    "id",   products_json.getJSONObject(i).optString("id", ""),
                    "price", products_json.getJSONObject(i).optDouble("total", 0f),
                    "brand",    delivery.optJSONObject("establecimiento").optString("nombre"),
                    "category", products_json.getJSONObject(i).optString("category"),
                    "variant",  "",
                    "quantity", 1);
            products.add(item);
        }
    }

}
