/* Stand-in for the Facebook SDK (sign-in and app-events service, not rebuilt here). */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();
    private static boolean active;

    public static void activateApp(Context context) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        // The parameters bundle is ignored here, whereas the real logger sends it with the
        // purchase event.
        events.add("purchase " + amount + " " + currency.getCurrencyCode());
    }
}
