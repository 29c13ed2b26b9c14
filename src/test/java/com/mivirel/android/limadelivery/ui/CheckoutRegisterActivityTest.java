package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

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
        Intent cart = CheckoutGuestActivityTest.cart("104", 1, 1);
        assertEquals(CheckoutRegisterActivity.class.getName(), cart.getComponent().getClassName());

        CheckoutRegisterActivity checkout = Robolectric.buildActivity(CheckoutRegisterActivity.class, cart).setup().get();
        Backend.idle();
        checkout.findViewById(R.id.radioButtonPago2).performClick();
        LinearLayout cards = checkout.findViewById(R.id.layout_cards_container);
        assertEquals(1, cards.getChildCount());
        checkout.findViewById(R.id.but_send_order).performClick();
        Intent post = Backend.await(() -> shadowOf(checkout).getNextStartedActivity());
        assertEquals(PostOrderActivity.class.getName(), post.getComponent().getClassName());
        JSONObject placed = new JSONObject(post.getStringExtra("ORDER"));
        assertEquals("****1111", placed.getJSONObject("hacer_pedido").getJSONObject("info_pago_online").getString("alias"));
        JSONObject order = backend.server.backend().orders().getJSONObject(1);
        assertEquals("5001", order.getString("usuario_id"));
        // Pizza hawaiana 37.00 with the restaurant's 10% off, and its delivery rule: 10%, rounded.
        assertEquals(33.30 + 3, order.getDouble("total"), 1e-9);
    }
}
