/*
 * Drives the guest checkout end to end against the local server that the Backend rule starts.
 * setUp launches the app and builds a cart intent: it stores a searched address in the "settings"
 * preferences, adds units on the menu and presses checkout. Each test then opens
 * CheckoutGuestActivity with that intent, fills the fixed fields and the server-built form fields,
 * presses send and reads back the order that the server recorded. The static helpers cart, bag,
 * orderPayingCash and registeredOrderPayingCash are also used by the register and deep-link tests,
 * so every test builds its orders the same way.
 */
package com.mivirel.android.limadelivery.ui;

import static com.mivirel.android.limadelivery.Backend.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AddressChangedDeliveryDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.card.payment.CreditCard;
import localserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutGuestActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Intent cart;

    /** A guest who searched an address in Miraflores and put two 1/2 chickens in the bag. */
    @Before
    public void setUp() throws Exception {
        // The splash screen runs until it starts its next screen, which is not followed here; the
        // cart is then built on the state that start-up leaves.
        backend.launch();
        cart = cart();
    }

    static Intent cart() throws Exception {
        // The default cart is restaurant 101, the product at child position 1 of the first
        // category, and two units. The 65.80 total asserted below comes from this cart.
        return cart("101", 1, 2);
    }

    /** The address searched in Miraflores, and the bag. */
    static Intent cart(String restaurantId, int product, int units) throws Exception {
        // commit writes synchronously, so the point and the searched street (Larco) are stored
        // before the menu opens. guestOrdersPayingCash expects that street in the placed order's
        // address.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("gps", RestaurantsListActivityTest.MIRAFLORES)
                .putString("VALUES_FROM_SEARCH", "{\"tipo_via\":\"Avenida\",\"calle\":\"Larco\",\"numero\":\"345\",\"distrito\":\"Barranco\"}")
                .commit();
        return bag(restaurantId, product, units);
    }

    /** Units of the restaurant's first category's product in the bag: the checkout's intent. */
    static Intent bag(String restaurantId, int product, int units) throws Exception {
        return bag(new Intent().putExtra("restaurant_id", restaurantId), product, units);
    }

    /** The same, from the menu the intent opens. */
    static Intent bag(Intent menuIntent, int product, int units) throws Exception {
        MenuRestaurantActivity menu = MenuRestaurantActivityTest.open(menuIntent);
        // The row comes from the adapter's getChildView for group 0, so clicking its plus button
        // does not depend on the list having laid that row out.
        android.view.View row = menu.menuListAdapter.getChildView(0, product, false, null, (ViewGroup) menu.findViewById(R.id.list_menu));
        for (int i = 0; i < units; i++) {
            row.findViewById(R.id.but_plus).performClick();
        }
        // Runs the work posted by the clicks before checkout is pressed.
        Backend.idle();
        menu.findViewById(R.id.but_checkout).performClick();
        // The checkout button starts the next screen. Its intent is returned unstarted:
        // CheckoutGuestActivity for a guest and CheckoutRegisterActivity once signed in, as the
        // tests check. Callers build that activity themselves.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The guest's order, paid in cash at home: the confirmation screen's intent. */
    static Intent orderPayingCash(Intent cart) throws Exception {
        CheckoutGuestActivity checkout = Robolectric.buildActivity(CheckoutGuestActivity.class, cart).setup().get();
        Backend.idle();
        // "100" is the cash the guest pays with. missingFieldAndShortCashAreRefused shows that 20
        // is refused against the 65.80 total.
        fillGuest(checkout, "100");
        checkout.findViewById(R.id.but_send_order).performClick();
        // Sending is asynchronous, so Backend.await runs the main looper and polls for the started
        // screen for up to 20 s.
        return Backend.await(() -> shadowOf(checkout).getNextStartedActivity());
    }

    private CheckoutGuestActivity open() {
        CheckoutGuestActivity checkout = Robolectric.buildActivity(CheckoutGuestActivity.class, cart).setup().get();
        // Two seconds of main-looper time let posted work settle, so the server-built form
        // sections exist before fields are looked up.
        Backend.idle();
        return checkout;
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Fields with a resource id are set directly. The server-built ones (cedula, celular, billete)
     * are found by their component id through Backend.field. A null cash leaves billete untouched,
     * as the online-payment test needs.
     */
    private static void fillGuest(CheckoutGuestActivity checkout, String cash) {
        text(checkout, R.id.txt_name, "Ana");
        text(checkout, R.id.txt_lastname, "Torres");
        text(checkout, R.id.txt_email, "ana@example.com");
        text(checkout, R.id.txt_password, "secreto1");
        text(checkout, R.id.txt_confirm_password, "secreto1");
        ViewGroup extra = checkout.findViewById(R.id.layout_additional_data);
        field(extra, "cedula").setText("45678912");
        field(extra, "celular").setText("987654321");
        ViewGroup home = checkout.findViewById(R.id.layout_pay_home);
        if (cash != null) {
            field(home, "billete").setText(cash);
        }
    }

    /** The signed-in user's order paid in cash at home: the confirmation screen's intent. */
    static Intent registeredOrderPayingCash(Intent bag) throws Exception {
        CheckoutRegisterActivity checkout = Robolectric.buildActivity(CheckoutRegisterActivity.class, bag).setup().get();
        Backend.idle();
        field(checkout.findViewById(R.id.layout_pay_home), "billete").setText("100");
        checkout.findViewById(R.id.but_send_order).performClick();
        return Backend.await(() -> shadowOf(checkout).getNextStartedActivity());
    }

    /**
     * Each test gets a new ApiServer from the rule, so the last recorded order is the one this
     * test placed.
     */
    private JSONObject placedOrder() throws Exception {
        JSONArray orders = backend.server.backend().orders();
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void guestOrdersPayingCashAtHome() throws Exception {
        Intent post = orderPayingCash(cart);
        assertEquals(PostOrderActivity.class.getName(), post.getComponent().getClassName());
        JSONObject order = placedOrder();
        assertEquals(post.getStringExtra("pedido_id"), order.getString("pedido_id"));
        assertEquals("Larco", order.getJSONObject("direccion").getString("calle"));
        // 65.80 is two units of the default product, the same total the coupon test shows before
        // the coupon is applied.
        assertEquals(65.80, order.getDouble("total"), 1e-9);
        assertEquals("Efectivo", order.getJSONObject("info_pago").getJSONObject("pago_casa").getString("forma_pago"));
        // After the guest order the app stores IS_GUEST as false. It also keeps the document
        // number typed into cedula under "documento".
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("IS_GUEST", true));
        assertEquals("45678912", RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("documento", ""));
    }

    @Test
    public void accountAGuestOrderCreatesIsSignedIn() throws Exception {
        // The guest order signs the user in: bagging the same cart again now leads to
        // CheckoutRegisterActivity.
        orderPayingCash(cart);
        Intent bag = bag("101", 1, 2);
        assertEquals(CheckoutRegisterActivity.class.getName(), bag.getComponent().getClassName());
        assertEquals(PostOrderActivity.class.getName(), registeredOrderPayingCash(bag).getComponent().getClassName());
        // Both orders, the guest one and the registered one, reached the server.
        assertEquals(2, backend.server.backend().orders().length());

        // The chat server shares the API server's backend. URL_CHAT is pointed at it before
        // ChatActivity is built, and the server is stopped in finally even if an await times out.
        ChatServer chatServer = new ChatServer(backend.server.backend());
        try {
            AppConstants.URL_CHAT = chatServer.url();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("numero_orden", "LD-90001");
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            // Waits until the activity has connected for order LD-90001 before typing, then until
            // exactly one message is stored for that order.
            Backend.await(() -> chatServer.connected("LD-90001"));
            text(chat, R.id.txt_chat_message, "¿Llega pronto?");
            chat.findViewById(R.id.but_chat_send).performClick();
            Backend.await(() -> chatServer.messages("LD-90001").length() == 1);
        } finally {
            chatServer.stop();
        }
    }

    @Test
    public void guestPaysOnlineWithAScannedCard() throws Exception {
        CheckoutGuestActivity checkout = open();
        fillGuest(checkout, null);
        checkout.findViewById(R.id.radioButtonPago2).performClick();
        checkout.findViewById(R.id.but_card_io).performClick();
        ShadowActivity.IntentForResult scanRequest = shadowOf(checkout).getNextStartedActivityForResult();
        // 1126 is the request code the checkout starts the scanner with. The scan result is then
        // fed back against that same request intent.
        assertEquals(1126, scanRequest.requestCode);
        // The scanner's answer is a card.io CreditCard under the scanResult extra. The form then
        // shows its number, and its month and year joined by a slash.
        Intent scan = new Intent().putExtra("io.card.payment.scanResult", new CreditCard("4111111111111111", 12, 2030, "123", null, null));
        shadowOf(checkout).receiveResult(scanRequest.intent, Activity.RESULT_OK, scan);
        ViewGroup online = checkout.findViewById(R.id.layout_build_online_pay);
        assertEquals("4111111111111111", field(online, "numero_tarjeta").getText().toString());
        assertEquals("12/2030", field(online, "fecha_expira").getText().toString());
        field(online, "cvv").setText("123");
        // Developer mode is turned on before sending, so the log check below also covers what is
        // logged in that mode.
        ClickDeliveryAplication.isDevTest = true;
        checkout.findViewById(R.id.but_send_order).performClick();
        Intent post = Backend.await(() -> shadowOf(checkout).getNextStartedActivity());
        // Even the developers' log keeps the card out.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("4111111111111111"));
        }
        // The confirmation screen receives the placed order as JSON in the ORDER extra. Its
        // online-payment part carries only the brand and a masked alias ending in the last four
        // digits.
        JSONObject voucher = new JSONObject(post.getStringExtra("ORDER")).getJSONObject("hacer_pedido").getJSONObject("info_pago_online");
        assertEquals("VISA", voucher.getString("marca"));
        assertEquals("****1111", voucher.getString("alias"));
    }

    @Test
    public void orderThatCannotBeBuiltLeavesTheFormToTryAgain() throws Exception {
        // Removing descripcion from the first bag item makes the order fail to build. Sending must
        // then hide the progress dialog and toast msg_validate_data, and a second send must do the
        // same, which shows the form stays usable.
        JSONArray items = new JSONArray(cart.getStringExtra("ITEMS"));
        items.getJSONObject(0).remove("descripcion");
        cart.putExtra("ITEMS", items.toString());
        CheckoutGuestActivity checkout = open();
        fillGuest(checkout, "100");
        checkout.findViewById(R.id.but_send_order).performClick();
        assertFalse(checkout.mProgressDialog.isShowing());
        assertTrue(ShadowToast.showedToast(checkout.getString(R.string.msg_validate_data)));
        // reset clears the recorded toasts, so the second assertion proves a new toast was shown.
        ShadowToast.reset();
        checkout.findViewById(R.id.but_send_order).performClick();
        assertTrue(ShadowToast.showedToast(checkout.getString(R.string.msg_validate_data)));
    }

    @Test
    public void couponIsAppliedAndRemoved() throws Exception {
        CheckoutGuestActivity checkout = open();
        ViewGroup coupon = checkout.findViewById(R.id.layout_build_set_coupon);
        field(coupon, "codigo_cupon").setText("LIMA10");
        // findViewWithTag compares tags with equals. JSONObject does not override equals, so it
        // matches the very object that findComponent returned from the coupon component's tag.
        Button apply = (Button) coupon.findViewWithTag(findComponent(coupon, "aplicar_cupon"));
        apply.performClick();
        // The address is placed again by the page's script before the coupon goes to the server.
        checkout.onResultJavaScript(RestaurantsListActivityTest.MIRAFLORES);
        Backend.await(() -> !checkout.mProgressDialog.isShowing());
        // The coupon takes 10% off: 65.80 − 6.58 = 59.22.
        assertEquals("S/ 59.22", ((TextView) checkout.findViewById(R.id.total)).getText().toString());
        assertTrue(checkout.HAVE_COUPON);
        // Pressing the same button while a coupon is on removes it, which clears HAVE_COUPON and
        // restores 65.80.
        apply.performClick();
        assertFalse(checkout.HAVE_COUPON);
        assertEquals("S/ 65.80", ((TextView) checkout.findViewById(R.id.total)).getText().toString());
    }

    /**
     * Works like Backend.field but matches a view of any type by its JSON tag's id. The search is
     * depth-first, the first match wins, and it returns null when nothing matches.
     */
    private static JSONObject findComponent(ViewGroup form, String id) {
        for (int i = 0; i < form.getChildCount(); i++) {
            android.view.View child = form.getChildAt(i);
            if (child.getTag() instanceof JSONObject && id.equals(((JSONObject) child.getTag()).optString("id"))) {
                return (JSONObject) child.getTag();
            }
            if (child instanceof ViewGroup) {
                JSONObject found = findComponent((ViewGroup) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void changedAddressOutsideTheRestaurantIsRedirected() throws Exception {
        CheckoutGuestActivity checkout = open();
        fillGuest(checkout, "100");
        // Editing the street makes sending geocode the address again. The callback below answers
        // with a Barranco point.
        field(checkout.findViewById(R.id.layout_address_build_order_guest), "calle").setText("Grau");
        checkout.findViewById(R.id.but_send_order).performClick();
        // Barranco: only the chain's branch with another menu delivers there.
        checkout.onResultJavaScript("-12.1550,-77.0200");
        // Waits for the redirect dialog. Its positive button ends the checkout with result code 18
        // and restaurant 105 in the result intent.
        Backend.await(() -> checkout.getSupportFragmentManager().findFragmentByTag("redirect"));
        AddressChangedDeliveryDialog dialog = (AddressChangedDeliveryDialog) checkout.getSupportFragmentManager().findFragmentByTag("redirect");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals(18, shadowOf(checkout).getResultCode());
        assertEquals("105", shadowOf(checkout).getResultIntent().getStringExtra("restaurant_id"));
    }

    @Test
    public void missingFieldAndShortCashAreRefused() throws Exception {
        CheckoutGuestActivity checkout = open();
        CheckBox terms = checkout.findViewById(R.id.check_box_terms);
        // Terms start checked, so the first two sends can only fail on the name and on the cash.
        assertTrue(terms.isChecked());
        fillGuest(checkout, "20");
        text(checkout, R.id.txt_name, "");
        checkout.findViewById(R.id.but_send_order).performClick();
        // With the name blank, the error is set on txt_name. Once the name is filled in, the next
        // send flags billete instead, because 20 is under the 65.80 total.
        assertEquals(checkout.getString(R.string.msg_type_address_data_continue), ((EditText) checkout.findViewById(R.id.txt_name)).getError());
        text(checkout, R.id.txt_name, "Ana");
        checkout.findViewById(R.id.but_send_order).performClick();
        assertEquals(checkout.getString(R.string.msg_cash_not_enough), field(checkout.findViewById(R.id.layout_pay_home), "billete").getError());
        field(checkout.findViewById(R.id.layout_pay_home), "billete").setText("100");
        terms.setChecked(false);
        // With terms unchecked, sending shows a toast, and even after idling no screen is started.
        checkout.findViewById(R.id.but_send_order).performClick();
        assertTrue(ShadowToast.showedToast(checkout.getString(R.string.msg_must_accept_terms)));
        Backend.idle();
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }
}
