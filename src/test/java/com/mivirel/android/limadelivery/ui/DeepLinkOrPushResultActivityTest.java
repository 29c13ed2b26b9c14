package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkOrPushResultActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.launch();
    }

    /** A guest at a point follows a link from "where are you": what it opens. */
    private static Intent follow(String link) throws Exception {
        return follow(link, RestaurantsListActivityTest.MIRAFLORES);
    }

    private static Intent follow(String link, String gps) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhereAreYouActivity.class)
                .putExtra("gps", gps).putExtra("DEEP_LINK_URL", link)
                .putExtra("ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK", true);
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class, intent).setup().get();
        where.findViewById(R.id.layout_button_current_loc_where_are_you).performClick();
        return Backend.await(() -> shadowOf(where).getNextStartedActivity());
    }

    private static DeepLinkOrPushResultActivity land(Intent landing) {
        DeepLinkOrPushResultActivity activity = Robolectric.buildActivity(DeepLinkOrPushResultActivity.class, landing).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void restaurantLinkReachesTheMenu() throws Exception {
        Intent direct = follow("limadelivery://lima/restaurante/101?direct=1");
        assertEquals(MenuRestaurantActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("101", new JSONObject(direct.getStringExtra("Establecimiento")).getJSONObject("Establecimiento").getString("id"));

        DeepLinkOrPushResultActivity landing = land(follow("limadelivery://lima/restaurante/104"));
        landing.findViewById(R.id.restaurant_info).performClick();
        Intent menu = shadowOf(landing).getNextStartedActivity();
        assertEquals("104", new JSONObject(menu.getStringExtra("Establecimiento")).getJSONObject("Establecimiento").getString("id"));
    }

    @Test
    public void promoAndProductLinksReachTheMenuWithTheirItem() throws Exception {
        DeepLinkOrPushResultActivity promo = land(follow("limadelivery://lima/promo/p1?restaurante=101&direct=1"));
        Intent promoMenu = shadowOf(promo).getNextStartedActivity();
        assertEquals("101", promoMenu.getStringExtra("restaurant_id"));
        assertEquals("p1", promoMenu.getStringExtra("promo_id"));
        MenuRestaurantActivity menu = MenuRestaurantActivityTest.open(promoMenu);
        assertEquals("1/4 Pollo a la brasa", ((android.widget.TextView) menu.findViewById(R.id.lab_extras_name)).getText().toString());

        // A product's landing asks a signed-in user where: here, the current location, with no
        // saved address near it.
        backend.signedInUser("ana@example.com", "secreto1");
        DeepLinkOrPushResultActivity product = land(follow("limadelivery://lima/producto/3001?restaurante=104", "-12.1130,-77.0300"));
        android.widget.ListView places = product.findViewById(R.id.list_data_deeplinkpush);
        Backend.await(() -> places.getAdapter());
        places.getAdapter().getView(0, null, places).findViewById(R.id.button_current_loc).performClick();
        Intent productMenu = Backend.await(() -> shadowOf(product).getNextStartedActivity());
        assertEquals("104", productMenu.getStringExtra("restaurant_id"));
        assertTrue(productMenu.getBooleanExtra("FROM_PRODUCT", false));
        assertEquals("3001", productMenu.getStringExtra("product_id"));
    }

    private static DialogFragment noCoverage(DeepLinkOrPushResultActivity landing) {
        DialogFragment dialog = (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("noRestaurantDialog");
        return dialog != null ? dialog : (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("noPromoDialog");
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Backend.idle();
    }

    @Test
    public void closedOrUncoveredRestaurantOffersThreeWaysOut() throws Exception {
        Intent closedLanding = follow("limadelivery://lima/restaurante/106");
        DeepLinkOrPushResultActivity closed = land(closedLanding);
        DialogFragment dialog = noCoverage(closed);
        assertEquals(closed.getString(R.string.text_restaurant_closed, "12:00"),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent list = shadowOf(closed).getNextStartedActivity();
        assertEquals(RestaurantsListActivity.class.getName(), list.getComponent().getClassName());

        DeepLinkOrPushResultActivity uncovered = land(follow("limadelivery://lima/restaurante/201"));
        press(noCoverage(uncovered), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(uncovered).getNextStartedActivity().getComponent().getClassName());

        DeepLinkOrPushResultActivity again = land(closedLanding);
        press(noCoverage(again), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, noCoverage(again));

        // From San Isidro, where it does not reach: changing the address shows the restaurant's card.
        DeepLinkOrPushResultActivity elsewhere = land(follow("limadelivery://lima/restaurante/105", "-12.0977,-77.0365"));
        press(noCoverage(elsewhere), DialogInterface.BUTTON_POSITIVE);
        Backend.await(() -> elsewhere.findViewById(R.id.layout_deeplink_or_push).getVisibility() == View.VISIBLE);
        assertEquals("El Sabor Barranco", ((TextView) elsewhere.findViewById(R.id.lab_name)).getText().toString());
    }
}
