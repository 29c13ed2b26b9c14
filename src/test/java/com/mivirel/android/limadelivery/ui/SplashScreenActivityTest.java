/*
 * Runs a fresh install through the splash flow with backend.launch() and checks where it leads:
 * the country choice screen, opened with CALL_FROM_ACTIVITY 9. Built from that intent, the screen
 * lists the two countries the server sends. The application's city map then holds two cities under
 * key "1".
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.widget.ListView;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void freshInstallReachesTheCountryChoiceWithTheServersCountries() throws Exception {
        Intent next = backend.launch();
        assertEquals(ChangeLocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("CALL_FROM_ACTIVITY", 0));

        ChangeLocationActivity location = Robolectric.buildActivity(ChangeLocationActivity.class, next).setup().get();
        ListView countries = location.findViewById(com.mivirel.android.limadelivery.R.id.list_view_country);
        assertEquals(2, countries.getAdapter().getCount());
        assertEquals(2, ((ClickDeliveryAplication) RuntimeEnvironment.getApplication()).getHashCities().get("1").size());
    }
}
