package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckoutRegisterActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void signedInUserPaysWithASavedCard() throws Exception {
        backend.launch();
        backend.signedInUser("ana@example.com", "secreto1");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("gps", RestaurantsListActivityTest.MIRAFLORES)
                .putString("VALUES_FROM_SEARCH", "{\"tipo_via\":\"Avenida\",\"calle\":\"Larco\",\"numero\":\"345\",\"distrito\":\"Barranco\"}")
                .commit();
        MenuRestaurantActivity menu = MenuRestaurantActivityTest.open(new Intent().putExtra("restaurant_id", "104"));
        android.view.View pizza = menu.menuListAdapter.getChildView(0, 1, false, null, (ViewGroup) menu.findViewById(R.id.list_menu));
        pizza.findViewById(R.id.but_plus).performClick();
        Backend.idle();
        menu.findViewById(R.id.but_checkout).performClick();
        Intent cart = shadowOf(menu).getNextStartedActivity();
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
