/*
 * Dagger component over AppModule: each inject overload fills the @Inject fields of that screen
 * type from the module's providers, including the SessionInteractor field declared in
 * DeliveryActivity, so every screen injected through DeliveryActivity needs an overload here.
 */
package com.mivirel.android.domiciliosbogota.common.di;

import com.mivirel.android.domiciliosbogota.common.di.modules.AppModule;
import com.mivirel.android.domiciliosbogota.ui.view.post_checkout.VoucherActivity;
import com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state.DeliveryStateActivity;

import dagger.Component;

/**
 * The injection graph of the other version's screens.
 */
@Component(modules = AppModule.class)
public interface DiComponent {
    void inject(VoucherActivity activity);

    void inject(DeliveryStateActivity activity);
}
