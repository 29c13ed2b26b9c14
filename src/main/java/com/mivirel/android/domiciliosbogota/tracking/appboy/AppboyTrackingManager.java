/*
 * Sends user profile data, custom events, purchases and user attributes to the Appboy SDK. Each
 * payload is built from the session, location, establishment, checkout, cart and campaign
 * interactors at the moment of the call. Every method fetches the SDK instance for the stored
 * context, and the class keeps no state beyond its collaborators. updateUserProfile switches the
 * SDK's current user to the session user, and later attribute writes go through getCurrentUser, so
 * they land on whichever user was last set. The abandoned-cart product attribute is written by
 * setLastAbandonedCartProduct and removed by both trackOrder and trackAbandonedCart.
 */
package com.mivirel.android.domiciliosbogota.tracking.appboy;

import android.content.Context;

import com.appboy.Appboy;
import com.appboy.AppboyUser;
import com.appboy.models.outgoing.AppboyProperties;
import com.mivirel.android.domiciliosbogota.domain.cart.CartInteractor;
import com.mivirel.android.domiciliosbogota.domain.checkout.CheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.checkout.coupon.CampaignInteractor;
import com.mivirel.android.domiciliosbogota.domain.common.CommonSetUpInteractor;
import com.mivirel.android.domiciliosbogota.domain.establishments.EstablishmentsInteractor;
import com.mivirel.android.domiciliosbogota.domain.location.LocationInteractor;
import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;
import com.mivirel.android.domiciliosbogota.model.establishment.Establishment;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.product.Product;
import com.mivirel.android.domiciliosbogota.model.location.City;
import com.mivirel.android.domiciliosbogota.model.user.User;

import java.math.BigDecimal;

public class AppboyTrackingManager implements AppboyTrackingService {

    private final SessionInteractor sessionInteractor;
    private final LocationInteractor locationInteractor;
    private final EstablishmentsInteractor establishmentsInteractor;
    private final CheckoutInteractor checkoutInteractor;
    private final PostCheckoutInteractor postCheckoutInteractor;
    private final CommonSetUpInteractor commonSetUpInteractor;
    private final CartInteractor cartInteractor;
    private final CampaignInteractor campaignInteractor;
    private final Context context;

    public AppboyTrackingManager(SessionInteractor sessionInteractor,
                                 LocationInteractor locationInteractor,
                                 EstablishmentsInteractor establishmentsInteractor,
                                 CheckoutInteractor checkoutInteractor,
                                 PostCheckoutInteractor postCheckoutInteractor,
                                 CommonSetUpInteractor commonSetUpInteractor,
                                 CartInteractor cartInteractor,
                                 CampaignInteractor campaignInteractor,
                                 Context context) {
        this.sessionInteractor = sessionInteractor;
        this.locationInteractor = locationInteractor;
        this.establishmentsInteractor = establishmentsInteractor;
        this.checkoutInteractor = checkoutInteractor;
        this.postCheckoutInteractor = postCheckoutInteractor;
        this.commonSetUpInteractor = commonSetUpInteractor;
        this.cartInteractor = cartInteractor;
        this.campaignInteractor = campaignInteractor;
        this.context = context;
    }

    /**
     * Looked up on every call instead of cached, so each tracking method works with whatever
     * instance Appboy.getInstance returns for this context.
     */
    private Appboy getAppboy() {
        return Appboy.getInstance(context);
    }

    @Override
    public void finishRegistration() {
        // The profile is identified and filled first so that the flush, the registration event and
        // the push registration that follow all belong to the session user.
        updateUserProfile();
        getAppboy().requestImmediateDataFlush();
        getAppboy().logCustomEvent("app_finish_registration");
        getAppboy().registerAppboyPushMessages(sessionInteractor.getPushRegistrationId());
    }

    @Override
    public void updateUserProfile() {
        // Requires a logged-in session, since the user's id, name and email are read without a
        // null check.
        User user = sessionInteractor.getUser();
        // changeUser switches the SDK identity to the session user's id before any field is set,
        // so the name, email and phone below are stored on that user.
        AppboyUser appboyUser = Appboy.getInstance(context)
                .changeUser(user.getId());
        appboyUser.setFirstName(user.getName());
        appboyUser.setEmail(user.getEmail());
        // A missing mobile number is sent as an empty string instead of null.
        appboyUser.setPhoneNumber(user.getMobileNumber() != null ? user.getMobileNumber() : "");
    }

    @Override
    public void trackOrder() {
        // The purchase properties mix data from several interactors, so the session, selected
        // address and city, current establishment and checkout summary must all be available when
        // an order is tracked.
        AppboyProperties properties = new AppboyProperties();
        properties.addProperty("first_user_name", sessionInteractor.getUser().getName());
        properties.addProperty("address", locationInteractor.getSelectedAddress().getPlainAddressLocation());
        properties.addProperty("restaurant", establishmentsInteractor.getCurrentEstablishment().getName());
        properties.addProperty("city", locationInteractor.getSelectedCity().getName());
        // order_value comes from the order summary total, while the purchase amount passed to
        // logPurchase below comes from the checkout delivery info total.
        properties.addProperty("order_value", checkoutInteractor.getOrderSummary().getTotal());
        properties.addProperty("payment_method", checkoutInteractor.getPaymentMethod());
        properties.addProperty("phone_number", sessionInteractor.getUser().getMobileNumber());
        properties.addProperty("platform", "android");

        // An order that was actually placed is no longer an abandoned cart, so the abandoned-cart
        // product attribute is removed before the purchase is logged.
        clearAbandonedCartAttribute();
        // The purchase is keyed by the placed order's id as text, priced in the currency code from
        // the common setup, and carries the properties built above.
        getAppboy().logPurchase(String.valueOf(postCheckoutInteractor.getPlacedOrder().getId()),
                commonSetUpInteractor.getCommonSetUp().getCurrency().getCode(),
                new BigDecimal(checkoutInteractor.getCheckoutInfo()
                        .getInfoDelivery()
                        .getTotal()),
                properties);

        getAppboy().logCustomEvent("app_order");
        getAppboy().logCustomEvent("app_ordered_city", new AppboyProperties().addProperty("city", locationInteractor.getSelectedCity().getName()));
        getAppboy().logCustomEvent("app_ordered_restaurant", new AppboyProperties().addProperty("restaurant", establishmentsInteractor.getCurrentEstablishment().getName()));

        // The order count is taken from the session user object as stored when this runs.
        getAppboy().getCurrentUser().setCustomUserAttribute("app_orders", sessionInteractor.getUser().getOrders().intValue());
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_ordered_city", locationInteractor.getSelectedCity().getName());
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_ordered_restaurant", establishmentsInteractor.getCurrentEstablishment().getName());
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_ordered_restaurant_id", String.valueOf(establishmentsInteractor.getCurrentEstablishment().getId()));
        // Categories are stored joined by "|"; they are rewritten with commas, so "Pizza|Pasta"
        // becomes "Pizza,Pasta".
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_ordered_cuisine", establishmentsInteractor.getCurrentEstablishment().getConcatCategories().replace("|", ","));

        // The phone is read from the first checkout address source that exists: the user's saved
        // address map, then the user's new address map, then the standalone address map. If none
        // exists, the empty string is kept.
        String phoneNumber = "";
        if (checkoutInteractor.getCheckoutInfo().getInfoUser() != null && checkoutInteractor.getCheckoutInfo().getInfoUser().getInfoAddressDto() != null) {
            phoneNumber = (String) checkoutInteractor.getCheckoutInfo().getInfoUser().getInfoAddressDto().get("telefono");
        } else if (checkoutInteractor.getCheckoutInfo().getInfoUser() != null && checkoutInteractor.getCheckoutInfo().getInfoUser().getInfoNewAddressDto() != null) {
            phoneNumber = (String) checkoutInteractor.getCheckoutInfo().getInfoUser().getInfoNewAddressDto().get("telefono");
        } else if (checkoutInteractor.getCheckoutInfo().getInfoAtomicAddressDto() != null) {
            phoneNumber = (String) checkoutInteractor.getCheckoutInfo().getInfoAtomicAddressDto().get("telefono");
        }
        getAppboy().getCurrentUser().setCustomUserAttribute("app_phone_number", phoneNumber);

        // Stored as a two-element array of selected city name and plain address text.
        String[] deliveryAddress = new String[]{locationInteractor.getSelectedCity().getName(), locationInteractor.getSelectedAddress().getPlainAddressLocation()};
        getAppboy().getCurrentUser().setCustomAttributeArray("app_user_delivery_address", deliveryAddress);
    }

    private void clearAbandonedCartAttribute() {
        getAppboy().getCurrentUser().unsetCustomUserAttribute("app_last_abandoned_cart_product_name");
    }

    @Override
    public void trackOrderRated() {
        getAppboy().logCustomEvent("app_rated_order");
    }

    @Override
    public void trackCitySearch() {
        City city = locationInteractor.getSelectedCity();
        // With no selected city neither the attribute nor the event is sent.
        if (city != null) {
            getAppboy().getCurrentUser().setCustomUserAttribute("app_last_searched_city", city.getName());
            getAppboy().logCustomEvent("app_searched_city", new AppboyProperties().addProperty("city", city.getName()));
        }
    }

    @Override
    public void trackRestaurantViewed(Establishment establishment) {
        // One restaurant view updates both the last searched and the last viewed attributes and
        // logs a search event with the same name.
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_searched_restaurant", establishment.getName());
        getAppboy().logCustomEvent("app_searched_restaurant", new AppboyProperties().addProperty("restaurant", establishment.getName()));
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_viewed_restaurant_id", establishment.getId());
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_viewed_restaurant", establishment.getName());
        // Uses the same "|" to "," rewrite as trackOrder, so both cuisine attributes have the same
        // format.
        getAppboy().getCurrentUser().setCustomUserAttribute("app_last_viewed_cuisine", establishment.getConcatCategories().replace("|", ","));
    }

    @Override
    public void setLastAbandonedCartProduct() {
        // Keeps the most expensive product of the cart
        Product maxPriceProduct = null;
        for (Product product : cartInteractor.getCart().getProducts()) {
            // The >= comparison lets a later product win a tie: for prices 10, 25, 25 the third
            // product is kept.
            if (maxPriceProduct == null || product.getFullPrice() >= maxPriceProduct.getFullPrice()) {
                maxPriceProduct = product;
            }
        }
        // An empty cart leaves maxPriceProduct null, so nothing is written and any earlier value
        // of the attribute stays in place.
        if (maxPriceProduct != null) {
            getAppboy().getCurrentUser().setCustomUserAttribute("app_last_abandoned_cart_product_name", maxPriceProduct.getName());
        }
    }

    @Override
    public void markPreAppboyUser() {
        getAppboy().getCurrentUser().setCustomUserAttribute("app_pre_appboy_user", true);
    }

    @Override
    public void trackAbandonedCart() {
        // Clears the stored product name before logging the event.
        clearAbandonedCartAttribute();
        getAppboy().logCustomEvent("app_abandoned_cart");
    }

    @Override
    public void trackProductAdded(Product product) {
        getAppboy().logCustomEvent(
                "app_add_to_basket",
                new AppboyProperties()
                        .addProperty("product", product.getName())
                        .addProperty("section", product.getCategory() != null ? product.getCategory().getName() : ""));
    }

    @Override
    public void trackFacebookLoginFinished() {
        getAppboy().logCustomEvent("finish_facebook_login");
    }

    @Override
    public void trackFacebookLoginStarted() {
        getAppboy().logCustomEvent("start_facebook_login");
    }

    @Override
    public void trackPromosViewed() {
        getAppboy().logCustomEvent("app_viewed_promos_page");
    }

    @Override
    public void trackReorderStarted() {
        getAppboy().logCustomEvent("app_starts_reorder");
    }

    @Override
    public void trackVoucherRedeemed() {
        // With no applied coupon, voucher_value is sent as an empty string; otherwise it is the
        // coupon discount as text.
        getAppboy().logCustomEvent("app_voucher_redeemed", new AppboyProperties().addProperty("voucher_value", campaignInteractor.getAppliedCoupon() != null ? String.valueOf(campaignInteractor.getAppliedCoupon().getDiscount()) : ""));
    }

    @Override
    public void trackVoucherFailed() {
        getAppboy().logCustomEvent("app_voucher_failed");
    }

    @Override
    public void trackRegistrationStarted() {
        getAppboy().logCustomEvent("app_start_registration");
    }

    @Override
    public void trackFavoriteToggle(boolean on, String restaurantName) {
        // Turning a favorite on logs an event and records the restaurant name; turning it off only
        // removes the attribute and logs no event.
        if (on) {
            getAppboy().logCustomEvent("app_added_to_favorites");
            getAppboy().getCurrentUser().setCustomUserAttribute("app_last_favorited_restaurant", restaurantName);
        } else {
            getAppboy().getCurrentUser().unsetCustomUserAttribute("app_last_favorited_restaurant");
        }
    }
}
