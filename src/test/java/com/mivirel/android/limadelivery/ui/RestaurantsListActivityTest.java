/*
 * Robolectric tests of the restaurant list, run against the Backend rule's server and opened at
 * the MIRAFLORES point unless a test needs a point that no restaurant covers. The open helper aims
 * any intent it is given at RestaurantsListActivity, builds the activity and waits for its
 * progress dialog to close, so each test starts on a loaded list. The tests filter by text and by
 * supercategory, follow row and button clicks to the intents they start, and check the
 * closed-restaurant alert, the promotions mode and the empty state.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsListActivityTest {

    /**
     * The point is written as "latitude,longitude", the same form the gps extra carries and that
     * menu intents pass on unchanged.
     */
    static final String MIRAFLORES = "-12.1215,-77.0298";

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.launch();
    }

    /**
     * Callers pass only extras, and setClass fixes the target, so the intent needs no component of
     * its own.
     */
    private static RestaurantsListActivity open(Intent intent) throws Exception {
        RestaurantsListActivity list = Robolectric.buildActivity(RestaurantsListActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RestaurantsListActivity.class)).setup().get();
        // Once mProgressDialog is hidden, the restaurant request has finished and the rows are in
        // the list.
        Backend.await(() -> !list.mProgressDialog.isShowing());
        return list;
    }

    private static ListView rows(RestaurantsListActivity list) {
        return list.findViewById(R.id.list_restaurants);
    }

    @Test
    public void coveringRestaurantsAreFilteredAndOpened() throws Exception {
        RestaurantsListActivity list = open(new Intent().putExtra("gps", MIRAFLORES));
        // The leading 1 counts a row that is not a restaurant, which is why the item clicks below
        // use position 1 for the first restaurant.
        assertEquals(1 + 3, rows(list).getCount());
        // The promo pager holds three pages for this point.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.pager_promos)).getAdapter().getCount());

        ((EditText) list.findViewById(R.id.filter_edit_text)).setText("pizza");
        // Typing "pizza" leaves one restaurant after the leading row.
        assertEquals(1 + 1, rows(list).getCount());
        // Switching to supercategory 2 and back to 1 keeps the "pizza" filter, as the unchanged
        // count shows.
        list.findViewById(R.id.text_supercateg2).performClick();
        list.findViewById(R.id.text_supercateg1).performClick();
        assertEquals(1 + 1, rows(list).getCount());
        // Clicking position 1 opens the menu of restaurant 104, and the gps point is passed
        // through as it was given.
        rows(list).performItemClick(null, 1, 0);
        Intent menu = shadowOf(list).getNextStartedActivity();
        assertEquals(MenuRestaurantActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("104", menu.getStringExtra("restaurant_id"));
        assertEquals(MIRAFLORES, menu.getStringExtra("gps"));

        ((EditText) list.findViewById(R.id.filter_edit_text)).setText("La Mar");
        // With "La Mar" typed, the restaurant at position 1 is closed, so no activity starts and
        // the latest alert shows msg_restaurant_closed.
        rows(list).performItemClick(null, 1, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.msg_restaurant_closed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void expressAndPremiumFromTheSupercategoryBar() throws Exception {
        RestaurantsListActivity list = open(new Intent().putExtra("gps", MIRAFLORES));
        list.findViewById(R.id.text_supercateg2).performClick();
        // Supercategory 2 leaves two restaurants after the leading row.
        assertEquals(1 + 2, rows(list).getCount());
        // getView builds row 1 directly, so its express button can be clicked without a laid-out
        // list.
        View row = rows(list).getAdapter().getView(1, null, rows(list));
        // The express button opens the menu of restaurant 101 and passes product 1001 as JSON in
        // product_express.
        row.findViewById(R.id.layout_button_express).performClick();
        Intent menu = shadowOf(list).getNextStartedActivity();
        assertEquals("101", menu.getStringExtra("restaurant_id"));
        assertEquals("1001", new JSONObject(menu.getStringExtra("product_express")).getString("id"));

        // Supercategory 4 starts a premium screen, and its KEY_SUPERCATEG_PREMIUM_DATA extra is a
        // JSON array of restaurants that begins with 103.
        list.findViewById(R.id.text_supercateg4).performClick();
        Intent premiumIntent = shadowOf(list).getNextStartedActivity();
        JSONArray premium = new JSONArray(premiumIntent.getStringExtra("KEY_SUPERCATEG_PREMIUM_DATA"));
        assertEquals("103", premium.getJSONObject(0).getString("id"));
        // The premium screen is built from that same intent. Its row at position 1 is a closed
        // restaurant, so clicking it shows msg_restaurant_closed.
        PremiumActivity premiumScreen = Robolectric.buildActivity(PremiumActivity.class, premiumIntent).setup().get();
        ListView premiumRows = premiumScreen.findViewById(R.id.list_premium);
        premiumRows.performItemClick(null, 1, 0);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(premiumScreen.getString(R.string.msg_restaurant_closed), shadowOf(closed).getMessage().toString());
    }

    @Test
    public void promotionsListOpensTheMenuWithThePromotion() throws Exception {
        RestaurantsListActivity list = open(new Intent().putExtra("gps", MIRAFLORES).putExtra("ONLY_PROMOTIONS", true));
        // With ONLY_PROMOTIONS set there is no leading row, and the two promotions sit at
        // positions 0 and 1.
        assertEquals(2, rows(list).getCount());
        // Clicking the first promotion opens restaurant 101 with FROM_PROMO true and id_promo
        // "p1".
        rows(list).performItemClick(null, 0, 0);
        Intent menu = shadowOf(list).getNextStartedActivity();
        assertEquals("101", menu.getStringExtra("restaurant_id"));
        assertTrue(menu.getBooleanExtra("FROM_PROMO", false));
        assertEquals("p1", menu.getStringExtra("id_promo"));
    }

    @Test
    public void pointNoRestaurantCoversShowsTheEmptyState() throws Exception {
        // This point lies outside the coverage of the test server's restaurants, so the empty text
        // becomes visible and shows msg_no_restaurants.
        RestaurantsListActivity list = open(new Intent().putExtra("gps", "-13.5,-76.0"));
        TextView empty = list.findViewById(R.id.text_empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.msg_no_restaurants), empty.getText().toString());
    }
}
