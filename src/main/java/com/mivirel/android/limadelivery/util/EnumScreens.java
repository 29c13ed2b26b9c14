/*
 * Lists the app's screens for analytics, each with a reported screen name and a screen type that
 * groups related screens. A screen is reported by passing its constant, as the voucher screen does
 * with voucher_pay_online.
 */
package com.mivirel.android.limadelivery.util;

public enum EnumScreens {

    splash("splash", "splash"),
    home("home", "home"),
    chat("chat", "company_content"),
    login("login", "user_account"),
    deep_link("deep_link", "landing"),
    /**
     * Its reported name, "order_history", differs from the constant name historical_order.
     */
    historical_order("order_history", "user_account"),
    change_location("change_location", "other"),
    change_country("change_country", "other"),
    change_city("change_city", "other"),
    map_location("map_location", "other"),

    restaurant_list("restaurant_list", "shop_list"),
    promotion_list("promotion_list", "shop_list"),
    products_list("products_list", "shop_details"),
    product_details("product_details", "product_details"),
    category_details("category_details", "shop_details"),
    cart("cart", "cart"),
    checkout("checkout", "checkout"),
    order_confirmation("order_confirmation", "order_confirmation"),
    order_delay("order_delay", "order_confirmation"),
    order_Detail("order_Detail", "order_confirmation"),
    order_rejected("order_rejected", "order_confirmation"),
    order_pending ("order_pending", "order_confirmation"),
    remember_password("remember_password", "user_account"),
    feedback("feedback", "other"),
    voucher_pay_online("voucher_pay_online", "other"),

    user_account("user_account", "user_account"),
    company_content("company_content", "company_content"),
    registration("registration", "user_account");

    /**
     * Value sent as the screen's name; set once by the constructor.
     */
    private String screenName;
    /**
     * A grouping shared by several screens, such as "user_account" for login, registration and
     * order history.
     */
    private String screenType;

    private EnumScreens(String nombre, String type) {
        this.screenName = nombre;
        this.screenType = type;
    }

    public String getScreenName() {
        return this.screenName;
    }

    public String getScreenType() {
        return this.screenType;
    }


}
