/*
 * Robolectric tests drive the home screen against the Backend rule's server, with a signed-in user
 * set up before each test. The open helper builds a HomeActivity and returns only once the address
 * list has more than one row and its children are laid out, so tests can tap rows by position.
 * Tests then tap rows, buttons, menu items and dialog buttons. They check the activities started,
 * the shared preferences and the server's stored data. The update-level test edits the server's
 * version object between successive opens, so each open reads the fields changed so far.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.launch();
        backend.signedInUser("ana@example.com", "secreto1");
    }

    static HomeActivity open() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The adapter is polled until it exists and holds more than one row; the tests read the
        // saved address at position 1.
        Backend.await(() -> ((ListView) home.findViewById(R.id.list_address_home)).getAdapter() != null
                && ((ListView) home.findViewById(R.id.list_address_home)).getAdapter().getCount() > 1);
        Backend.idle();
        // populateItems lays out the list's children; without it getChildAt would return null for
        // the rows the tests tap.
        shadowOf((ListView) home.findViewById(R.id.list_address_home)).populateItems();
        return home;
    }

    /**
     * Presses the positive button of a DialogFragment whose dialog is an AlertDialog, then idles;
     * the cast fails for a fragment backed by another dialog type.
     */
    private static void positive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
    }

    @Test
    public void savedAddressOpensTheRestaurantListOnTheSecondTap() throws Exception {
        HomeActivity home = open();
        ListView list = home.findViewById(R.id.list_address_home);
        assertEquals("Casa", ((TextView) list.getChildAt(1).findViewById(R.id.lab_address_name)).getText().toString());
        // The same row is tapped twice; only after the second tap is the restaurant list checked
        // as the next started activity, with the address coordinates as its gps extra.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Backend.idle();
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent restaurants = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantsListActivity.class.getName(), restaurants.getComponent().getClassName());
        assertEquals("-12.1215,-77.0298", restaurants.getStringExtra("gps"));
    }

    @Test
    public void savedAddressIsDeletedFromTheServer() throws Exception {
        HomeActivity home = open();
        // Edit mode is entered first; the remove control is looked up in row 1 only after the list
        // is laid out again.
        home.findViewById(R.id.layout_edit_address).performClick();
        ListView list = home.findViewById(R.id.list_address_home);
        // A row scrolled in while the icons still change has no arrow state yet.
        list.getAdapter().getView(1, null, list);
        Backend.idle();
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.layout_remove_address).performClick();
        Backend.idle();
        positive((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("confirmDelete"));
        // Deletion is checked on the server side: the wait ends once the first stored user's
        // address array is empty.
        Backend.await(() -> backend.server.backend().users().getJSONObject(0).getJSONArray("direcciones").length() == 0);
    }

    @Test
    public void paymentsAndOrderHistoryOpenTheirDetail() throws Exception {
        HomeActivity home = open();
        // open only waits for the address list, so the history button and the payments menu item
        // are each awaited on their own before they are clicked.
        Backend.await(() -> home.findViewById(R.id.get_orders).getVisibility() == View.VISIBLE);
        Backend.await(() -> shadowOf(home).getOptionsMenu().findItem(R.id.action_my_pay).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_my_pay);
        Backend.idle();
        DialogFragment payments = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("OrdersDetail");
        ListView paymentList = payments.getDialog().findViewById(R.id.list_orders_detail);
        // A null view is passed because selecting the first payment needs only position 0; its
        // voucher intent must carry a receipt that mentions the order number.
        paymentList.performItemClick(null, 0, 0);
        Intent voucher = shadowOf(home).getNextStartedActivity();
        assertEquals(VoucherPayOnline.class.getName(), voucher.getComponent().getClassName());
        assertTrue(voucher.getStringExtra("comprobante_pago").contains("LD-90001"));

        home.findViewById(R.id.get_orders).performClick();
        Intent historyIntent = shadowOf(home).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the history intent is
        // fed into a fresh HistoricalOrderActivity; the detail screen is built the same way.
        HistoricalOrderActivity history = Robolectric.buildActivity(HistoricalOrderActivity.class, historyIntent).setup().get();
        ListView orders = history.findViewById(R.id.list_historical);
        orders.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
        // The order extra is a JSON string; its pedido_id and the visible voucher section show
        // that the detail is for the paid order.
        assertEquals("90001", new JSONObject(detailIntent.getStringExtra("order")).getString("pedido_id"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pay_online_voucher).getVisibility());
    }

    @Test
    public void orderHistoryRowShowsItsOwnOrdersStatus() throws Exception {
        // Two orders with different estado_id values: row 0, with 2, should read CONFIRMADO, and
        // row 1, with 3, should show no status text.
        JSONArray history = new JSONArray()
                .put(new JSONObject().put("establecimiento_nombre", "Pollería El Sabor").put("hora", "12:30").put("total", 37.9).put("estado_id", "2").put("logo", "android.resource://com.mivirel.android.limadelivery/drawable/placeholder2"))
                .put(new JSONObject().put("establecimiento_nombre", "Pizza Nostra").put("hora", "13:10").put("total", 45.0).put("estado_id", "3").put("logo", ""));
        HistoricalOrderActivity activity = Robolectric.buildActivity(HistoricalOrderActivity.class,
                new Intent().putExtra("historical", history.toString())).setup().get();
        ListView orders = activity.findViewById(R.id.list_historical);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("CONFIRMADO", ((TextView) row.findViewById(R.id.lab_status)).getText().toString());
        // Row 1 is bound into the view built for row 0, as a recycling list would do, so an empty
        // status proves that the earlier CONFIRMADO was cleared and not left over.
        orders.getAdapter().getView(1, row, orders);
        assertEquals("Pizza Nostra", ((TextView) row.findViewById(R.id.lab_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.lab_status)).getText().toString());
    }

    @Test
    public void logoutClearsTheSessionAndRestarts() throws Exception {
        HomeActivity home = open();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        Backend.idle();
        positive((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("logout"));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // getBoolean defaults to true here, so this holds whether logout set IS_GUEST to true or
        // removed the key.
        assertTrue(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("IS_GUEST", true));
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachUpdateLevelFromTheServer() throws Exception {
        JSONObject version = backend.server.backend().data().getJSONObject("version");
        // The version object belongs to the server's data, so every later put in this test changes
        // what the next open reads, and fields such as date carry over from earlier steps.
        version.put("version", "2.7.0").put("level", "trivial");
        HomeActivity home = open();
        TextView banner = home.findViewById(R.id.text_update_content);
        assertEquals(home.getString(R.string.text_trivial_update), banner.getText().toString());

        // A normal update with a far future date puts the days-left text at the end of the banner
        // and shows no critical dialog.
        version.put("level", "normal").put("date", "2099-01-01");
        home = open();
        assertTrue(((TextView) home.findViewById(R.id.text_update_content)).getText().toString().endsWith(home.getString(R.string.text_days_left_update)));
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("showCriticalMsg") != null);

        // The same normal level with a past date brings up the showCriticalMsg dialog instead.
        version.put("level", "normal").put("date", "2020-01-01");
        home = open();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("showCriticalMsg"));

        // At critical level, with the date still from the step before, the dialog cannot be
        // cancelled, and its positive button finishes the home screen.
        version.put("level", "critical");
        home = open();
        DialogFragment critical = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("showCriticalMsg");
        assertFalse(critical.isCancelable());
        positive(critical);
        assertTrue(home.isFinishing());

        // With version 2.6.1 and the other fields left as they were, the update layout is hidden.
        version.put("version", "2.6.1");
        home = open();
        assertEquals(View.GONE, home.findViewById(R.id.layout_update_app).getVisibility());
    }
}
