/*
 * Covers checkout for a user signed in through Backend.signedInUser. That user's earlier guest
 * order left a saved Visa card and a saved "Casa" address on the server. One test pays online with
 * the saved card and checks the masked alias, the user id and the total. The other picks the saved
 * address on the home screen and checks that it reaches the order without a second saved address
 * being added.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutRegisterActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void signedInUserPaysWithASavedCard() throws Exception {
        backend.launch();
        backend.signedInUser("ana@example.com", "secreto1");
        // Restaurant 104, the product at position 1, one unit. Since the user is signed in, the
        // checkout intent targets CheckoutRegisterActivity.
        Intent cart = CheckoutGuestActivityTest.cart("104", 1, 1);
        assertEquals(CheckoutRegisterActivity.class.getName(), cart.getComponent().getClassName());

        CheckoutRegisterActivity checkout = Robolectric.buildActivity(CheckoutRegisterActivity.class, cart).setup().get();
        Backend.idle();
        checkout.findViewById(R.id.radioButtonPago2).performClick();
        LinearLayout cards = checkout.findViewById(R.id.layout_cards_container);
        // The single row is the card saved by the guest order that signedInUser placed.
        assertEquals(1, cards.getChildCount());
        checkout.findViewById(R.id.but_send_order).performClick();
        Intent post = Backend.await(() -> shadowOf(checkout).getNextStartedActivity());
        assertEquals(PostOrderActivity.class.getName(), post.getComponent().getClassName());
        JSONObject placed = new JSONObject(post.getStringExtra("ORDER"));
        assertEquals("****1111", placed.getJSONObject("hacer_pedido").getJSONObject("info_pago_online").getString("alias"));
        // Index 1, because index 0 is the guest order that signedInUser placed.
        JSONObject order = backend.server.backend().orders().getJSONObject(1);
        assertEquals("5001", order.getString("usuario_id"));
        // Pizza hawaiana 37.00 with the restaurant's 10% off, and its delivery rule: 10%, rounded.
        assertEquals(33.30 + 3, order.getDouble("total"), 1e-9);
    }

    @Test
    public void savedAddressPickedOnHomeIsTheOrders() throws Exception {
        backend.launch();
        backend.signedInUser("ana@example.com", "secreto1");
        HomeActivity home = HomeActivityTest.open();
        ListView list = home.findViewById(R.id.list_address_home);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Backend.idle();
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The restaurant list the picks opened is not followed here.
        shadowOf(home).clearNextStartedActivities();

        // bag is used rather than cart, so the stored search address is not rewritten and the
        // address picked on home stays the one in use.
        CheckoutGuestActivityTest.registeredOrderPayingCash(CheckoutGuestActivityTest.bag("101", 1, 2));
        JSONObject address = backend.server.backend().orders().getJSONObject(1).getJSONObject("direccion");
        assertEquals("Calle Berlín 240 Miraflores", address.getString("direccion"));
        assertEquals("-12.1215,-77.0298", address.getString("gps"));
        // Picking a saved address adds no copy of it: the user still has exactly one saved
        // address.
        assertEquals(1, backend.server.backend().users().getJSONObject(0).getJSONArray("direcciones").length());
    }
}
