/* Stand-in for the Appboy SDK (marketing and in-app messaging service, not rebuilt here): keeps sessions, events and attributes. */
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.models.outgoing.AppboyProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The properties argument is dropped here, while the real SDK records them with the event for
 * upload to its servers.
 */
public class Appboy {
    private static Appboy instance;
    private final AppboyUser user = new AppboyUser();
    public final List<String> events = new ArrayList<>();
    public String pushToken;
    public int openSessions;

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public boolean openSession(Activity activity) {
        openSessions++;
        return true;
    }

    public boolean closeSession(Activity activity) {
        openSessions--;
        return true;
    }

    public void requestInAppMessageRefresh() {
    }

    public void requestImmediateDataFlush() {
    }

    public void registerAppboyPushMessages(String token) {
        pushToken = token;
    }

    public AppboyUser getCurrentUser() {
        return user;
    }

    public void changeUser(String userId) {
        user.userId = userId;
    }

    public void logCustomEvent(String event) {
        events.add(event);
    }

    /**
     * Unlike the real SDK, which sends the properties along with the event, this stub keeps only
     * the event name.
     */
    public void logCustomEvent(String event, AppboyProperties properties) {
        events.add(event);
    }

    public void logPurchase(String productId, String currency, BigDecimal price, AppboyProperties properties) {
        events.add("purchase:" + productId);
    }
}
