package com.mivirel.android.domiciliosbogota.ui.view.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tagmanager.DataLayer;
import com.mivirel.android.domiciliosbogota.common.di.DaggerDiComponent;
import com.mivirel.android.domiciliosbogota.common.di.DiComponent;
import com.mivirel.android.domiciliosbogota.common.di.modules.AppModule;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;
import com.mivirel.android.domiciliosbogota.model.dto.push.InternalPushResponseDto;
import com.mivirel.android.limadelivery.util.Util;

import javax.inject.Inject;

/**
 * Base of the other version's screens: injected, then given their presenter; each screen view is
 * reported under the screen's name and category.
 */
public abstract class DeliveryActivity extends AppCompatActivity {

    @Inject
    protected SessionInteractor baseInteractor;
    protected Object presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(DaggerDiComponent.builder().appModule(new AppModule(this)).build());
        presenter = createPresenter();
        Util.gtmSendEvent(this, "openScreen", DataLayer.mapOf("screenName", getScreenName(), "screenType", getScreenCategory()));
    }

    public Object getPresenter() {
        return presenter;
    }

    public abstract Object createPresenter();

    protected abstract void inject(DiComponent component);

    protected abstract String getScreenName();

    protected abstract String getScreenCategory();

    /** A push that arrived while the screen is open; screens that show orders refresh. */
    public void onPushReceived(InternalPushResponseDto push) {
    }
}
