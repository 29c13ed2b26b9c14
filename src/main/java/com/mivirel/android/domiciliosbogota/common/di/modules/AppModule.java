/*
 * Dagger module tied to one activity. Every provider reads the activity's private "settings"
 * preferences. The post-checkout interactor also takes its order id from the activity's launching
 * intent. No provider or component is scoped, so each injection point gets a fresh interactor, all
 * reading the same preferences file.
 */
package com.mivirel.android.domiciliosbogota.common.di.modules;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mivirel.android.domiciliosbogota.domain.common.CommonSetUpInteractor;
import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;
import com.mivirel.android.domiciliosbogota.model.order.Order;

import dagger.Module;
import dagger.Provides;

/**
 * What a screen of the other version gets injected: interactors over the app's preferences, and
 * the order its intent names ("pedido_id").
 */
@Module
public class AppModule {
    /**
     * The screen being injected; it supplies both the preferences file and the intent that names
     * the order.
     */
    private final Activity activity;

    public AppModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    SharedPreferences preferences() {
        // Same file name and mode as MainActivity, so these interactors read the values the older
        // screens write, such as JSON_INIT_CONFIG_CITY, CITY_ID and User.
        return activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Provides
    SessionInteractor sessionInteractor(SharedPreferences preferences) {
        return new SessionInteractor(preferences);
    }

    @Provides
    CommonSetUpInteractor commonSetUpInteractor(SharedPreferences preferences) {
        return new CommonSetUpInteractor(preferences);
    }

    @Provides
    PostCheckoutInteractor postCheckoutInteractor(SharedPreferences preferences) {
        // The intent is read when the interactor is provided, which happens during injection in
        // DeliveryActivity.onCreate; a missing pedido_id extra gives an Order whose id is null.
        return new PostCheckoutInteractor(new Order(activity.getIntent().getStringExtra("pedido_id")), preferences);
    }
}
