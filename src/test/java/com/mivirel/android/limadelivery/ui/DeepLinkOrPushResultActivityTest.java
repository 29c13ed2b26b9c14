/*
 * Tests the screen that deep links and pushes land on, reached from WhereAreYouActivity with a
 * DEEP_LINK_URL extra and a gps point. Restaurant, promo and product links must reach the menu
 * with the right extras. A closed or uncovered restaurant shows a dialog whose three buttons lead
 * to the restaurant list, the splash screen or a change of address. An address picked or typed on
 * the landing must become the gps of the menu that opens and of the order placed from it. Order
 * placing reuses the helpers in CheckoutGuestActivityTest.
 */
package com.mivirel.android.limadelivery.ui;

import static com.mivirel.android.limadelivery.Backend.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.json.JSONArray;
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
        // Each test starts from a launched app, so the screens below run on whatever state the
        // splash screen leaves.
        backend.launch();
    }

    /** A guest at a point follows a link from "where are you": what it opens. */
    private static Intent follow(String link) throws Exception {
        // Without a point, links are followed from Miraflores.
        return follow(link, RestaurantsListActivityTest.MIRAFLORES);
    }

    private static Intent follow(String link, String gps) throws Exception {
        // The link rides as an extra on WhereAreYouActivity, with the point as gps. Pressing the
        // current-location button sends it on, and the screen that opens is returned unstarted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhereAreYouActivity.class)
                .putExtra("gps", gps).putExtra("DEEP_LINK_URL", link)
                .putExtra("ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK", true);
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class, intent).setup().get();
        where.findViewById(R.id.layout_button_current_loc_where_are_you).performClick();
        return Backend.await(() -> shadowOf(where).getNextStartedActivity());
    }

    private static DeepLinkOrPushResultActivity land(Intent landing) {
        // Idling lets the landing's posted work run before its buttons or dialogs are looked up.
        DeepLinkOrPushResultActivity activity = Robolectric.buildActivity(DeepLinkOrPushResultActivity.class, landing).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void restaurantLinkReachesTheMenu() throws Exception {
        // With direct=1 a restaurant link skips the landing and opens the menu. Without it, as in
        // the next link, the app lands first and the menu opens from the restaurant card.
        Intent direct = follow("limadelivery://lima/restaurante/101?direct=1");
        assertEquals(MenuRestaurantActivity.class.getName(), direct.getComponent().getClassName());
        // The restaurant arrives as JSON in the Establecimiento extra, wrapped under an
        // Establecimiento key.
        assertEquals("101", new JSONObject(direct.getStringExtra("Establecimiento")).getJSONObject("Establecimiento").getString("id"));

        DeepLinkOrPushResultActivity landing = land(follow("limadelivery://lima/restaurante/104"));
        landing.findViewById(R.id.restaurant_info).performClick();
        Intent menu = shadowOf(landing).getNextStartedActivity();
        assertEquals("104", new JSONObject(menu.getStringExtra("Establecimiento")).getJSONObject("Establecimiento").getString("id"));
    }

    @Test
    public void promoAndProductLinksReachTheMenuWithTheirItem() throws Exception {
        // Even with direct=1, a promo link lands first, and the landing at once starts the menu
        // with restaurant_id and promo_id.
        DeepLinkOrPushResultActivity promo = land(follow("limadelivery://lima/promo/p1?restaurante=101&direct=1"));
        Intent promoMenu = shadowOf(promo).getNextStartedActivity();
        assertEquals("101", promoMenu.getStringExtra("restaurant_id"));
        assertEquals("p1", promoMenu.getStringExtra("promo_id"));
        MenuRestaurantActivity menu = MenuRestaurantActivityTest.open(promoMenu);
        // The promo's item name shown on the menu shows that p1 was resolved for restaurant 101.
        assertEquals("1/4 Pollo a la brasa", ((android.widget.TextView) menu.findViewById(R.id.lab_extras_name)).getText().toString());

        // A product's landing asks a signed-in user where: here, the current location, with no
        // saved address near it.
        backend.signedInUser("ana@example.com", "secreto1");
        DeepLinkOrPushResultActivity product = land(follow("limadelivery://lima/producto/3001?restaurante=104", "-12.1130,-77.0300"));
        android.widget.ListView places = product.findViewById(R.id.list_data_deeplinkpush);
        // The places list gets its adapter later, so the test waits for it before building the
        // first row.
        Backend.await(() -> places.getAdapter());
        // The row is built from the adapter rather than read from the list, and its
        // current-location button is pressed.
        places.getAdapter().getView(0, null, places).findViewById(R.id.button_current_loc).performClick();
        Intent productMenu = Backend.await(() -> shadowOf(product).getNextStartedActivity());
        assertEquals("104", productMenu.getStringExtra("restaurant_id"));
        assertTrue(productMenu.getBooleanExtra("FROM_PRODUCT", false));
        assertEquals("3001", productMenu.getStringExtra("product_id"));
    }

    /**
     * The no-coverage dialog sits under one of two tags. noRestaurantDialog is checked first, and
     * the method returns null when neither tag is present.
     */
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
        // Restaurant 106 is closed: the message is text_restaurant_closed with 12:00 filled in,
        // and the neutral button opens the restaurant list.
        assertEquals(closed.getString(R.string.text_restaurant_closed, "12:00"),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent list = shadowOf(closed).getNextStartedActivity();
        assertEquals(RestaurantsListActivity.class.getName(), list.getComponent().getClassName());

        DeepLinkOrPushResultActivity uncovered = land(follow("limadelivery://lima/restaurante/201"));
        // For restaurant 201, which does not deliver here, the negative button goes back to the
        // splash screen.
        press(noCoverage(uncovered), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(uncovered).getNextStartedActivity().getComponent().getClassName());

        DeepLinkOrPushResultActivity again = land(closedLanding);
        // The positive button dismisses the dialog, so the lookup then finds neither tag.
        press(noCoverage(again), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, noCoverage(again));

        // From San Isidro, where it does not reach: changing the address shows the restaurant's card.
        DeepLinkOrPushResultActivity elsewhere = land(follow("limadelivery://lima/restaurante/105", "-12.0977,-77.0365"));
        press(noCoverage(elsewhere), DialogInterface.BUTTON_POSITIVE);
        Backend.await(() -> elsewhere.findViewById(R.id.layout_deeplink_or_push).getVisibility() == View.VISIBLE);
        assertEquals("El Sabor Barranco", ((TextView) elsewhere.findViewById(R.id.lab_name)).getText().toString());
    }

    /**
     * SAN_ISIDRO is a point from which restaurant 105 shows the no-coverage dialog, as the tests
     * using it rely on.
     */
    static final String SAN_ISIDRO = "-12.0928,-77.029";

    /** "Cambiar dirección" on the no-coverage dialog: the list of places, once it has that many rows. */
    private static ListView changeAddress(DeepLinkOrPushResultActivity landing, int rows) throws Exception {
        // The positive button brings up the places list. The wait requires it to be visible and to
        // hold at least rows entries, because the entries arrive after the press.
        press(noCoverage(landing), DialogInterface.BUTTON_POSITIVE);
        ListView places = landing.findViewById(R.id.list_data_deeplinkpush);
        Backend.await(() -> places.getVisibility() == View.VISIBLE && places.getCount() >= rows);
        // populateItems lays out the ListView's rows, so getChildAt can reach them.
        shadowOf(places).populateItems();
        return places;
    }

    @Test
    public void signedInUsersLinkGoesThroughWhereAreYouToTheLanding() throws Exception {
        backend.signedInUser("ana@example.com", "secreto1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("limadelivery://lima/restaurante/105"));
        // The link enters through the splash screen as an ACTION_VIEW intent; the splash screen
        // must send a signed-in user to WhereAreYouActivity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        Intent next = Backend.await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(WhereAreYouActivity.class.getName(), next.getComponent().getClassName());
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class, next).setup().get();
        // WhereAreYouActivity shows noLocDialog here, and the test types an address rather than
        // using a location.
        assertNotNull(where.getSupportFragmentManager().findFragmentByTag("noLocDialog"));
        LinearLayout form = where.findViewById(R.id.layout_input_address);
        field(form, "calle").setText("Javier Prado Este");
        field(form, "numero").setText("1200");
        where.findViewById(R.id.button_confirm_address).performClick();
        where.onResultJavaScript(SAN_ISIDRO);
        Intent landing = Backend.await(() -> shadowOf(where).getNextStartedActivity());
        assertEquals(DeepLinkOrPushResultActivity.class.getName(), landing.getComponent().getClassName());

        ListView places = changeAddress(land(landing), 2);
        // For a signed-in user, row 0 offers another address and row 1 is the "Casa" address saved
        // by signedInUser.
        assertNotNull(places.getChildAt(0).findViewById(R.id.layout_access_other_address));
        assertEquals("Casa", ((TextView) places.getChildAt(1).findViewById(R.id.lab_address_name)).getText().toString());
    }

    @Test
    public void guestsChangeOfAddressOffersTheCurrentLocationAndAnotherAddress() throws Exception {
        ListView places = changeAddress(land(follow("limadelivery://lima/restaurante/105", SAN_ISIDRO)), 1);
        // A guest has no saved addresses, so the single row carries both the current-location
        // button and the other-address entry.
        assertEquals(1, places.getCount());
        assertEquals(View.VISIBLE, places.getChildAt(0).findViewById(R.id.button_current_loc).getVisibility());
        assertEquals(View.VISIBLE, places.getChildAt(0).findViewById(R.id.layout_access_other_address).getVisibility());
    }

    @Test
    public void addressTypedOnTheLandingIsTheOrders() throws Exception {
        DeepLinkOrPushResultActivity landing = land(follow("limadelivery://lima/restaurante/105", SAN_ISIDRO));
        // Grau is placed at the Barranco point, from which restaurant 105 delivers, so a menu
        // opens there.
        Intent menu = otherAddress(landing, "Grau", "-12.1550,-77.0200");
        assertEquals("-12.1550,-77.0200", menu.getStringExtra("gps"));
        // The typed point also replaces the gps stored in settings, which is where the order below
        // takes it from.
        assertEquals("-12.1550,-77.0200", landing.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("gps", ""));
        // bag(menu, 0, 2) adds two units of the first product on the menu that opened, and
        // orderPayingCash places the order as a guest.
        assertEquals(PostOrderActivity.class.getName(), CheckoutGuestActivityTest.orderPayingCash(CheckoutGuestActivityTest.bag(menu, 0, 2)).getComponent().getClassName());
        JSONArray orders = backend.server.backend().orders();
        assertEquals("-12.1550,-77.0200", orders.getJSONObject(orders.length() - 1).getJSONObject("direccion").getString("gps"));
    }

    /** "Cambiar dirección", then another address, in the street that the geocoder places at gps: what opens. */
    private static Intent otherAddress(DeepLinkOrPushResultActivity landing, String street, String gps) throws Exception {
        press(noCoverage(landing), DialogInterface.BUTTON_POSITIVE);
        landing.findViewById(R.id.layout_access_other_address).performClick();
        // Robolectric shows the flipper's next child without its in-animation, whose end builds the form.
        landing.onAnimationEnd(((android.widget.ViewFlipper) landing.findViewById(R.id.flipper_deeplink)).getInAnimation());
        LinearLayout form = landing.findViewById(R.id.layout_input_new_address);
        // The form is built when the flipper's in-animation ends, so the test waits for its calle
        // field to exist.
        Backend.await(() -> field(form, "calle"));
        field(form, "calle").setText(street);
        field(form, "numero").setText("300");
        landing.findViewById(R.id.layout_button_search_restaurant).performClick();
        // The geocoding is played by hand: the point passed here is the script's answer for the
        // typed street.
        landing.onResultJavaScript(gps);
        return Backend.await(() -> shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void promoMissingHereIsFoundAtTheAddressTypedOnTheLanding() throws Exception {
        DeepLinkOrPushResultActivity landing = land(follow("limadelivery://lima/promo/p1?restaurante=101&direct=1", SAN_ISIDRO));
        // The promo missing at San Isidro is found at the Miraflores point, and the menu opens
        // with promo_id p1.
        Intent menu = otherAddress(landing, "Larco", RestaurantsListActivityTest.MIRAFLORES);
        assertEquals(MenuRestaurantActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("p1", menu.getStringExtra("promo_id"));
    }

    @Test
    public void savedAddressPickedOnTheLandingIsTheOrders() throws Exception {
        backend.signedInUser("ana@example.com", "secreto1");
        DeepLinkOrPushResultActivity signedIn = land(follow("limadelivery://lima/restaurante/101", SAN_ISIDRO));
        ListView places = changeAddress(signedIn, 2);
        // Row 1 is the saved "Casa" address. Picking it opens the menu with that address's gps,
        // the Miraflores point.
        places.performItemClick(places.getChildAt(1), 1, 0);
        Intent savedMenu = Backend.await(() -> shadowOf(signedIn).getNextStartedActivity());
        assertEquals(RestaurantsListActivityTest.MIRAFLORES, savedMenu.getStringExtra("gps"));
        // The order is placed as a registered user; its address text and gps must be the saved
        // address's, not San Isidro's.
        CheckoutGuestActivityTest.registeredOrderPayingCash(CheckoutGuestActivityTest.bag(savedMenu, 1, 1));
        JSONArray orders = backend.server.backend().orders();
        JSONObject address = orders.getJSONObject(orders.length() - 1).getJSONObject("direccion");
        assertEquals("Calle Berlín 240 Miraflores", address.getString("direccion"));
        assertEquals(RestaurantsListActivityTest.MIRAFLORES, address.getString("gps"));
    }
}
