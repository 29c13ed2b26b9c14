/*
 * Robolectric tests that start a Backend rule before each test and drive screens against it. They
 * cover the voucher screen with an HTML extra, the delivery-state list refreshing after the
 * backend's orders change and then opening an order's detail, and the restaurant info and reorder
 * dialogs hosted in a plain FragmentActivity. Where assertions depend on data loaded or posted to
 * the main thread, the tests first call Backend.await with a condition or Backend.idle.
 */
package com.mivirel.android.domiciliosbogota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.establishment.Establishment;
import com.mivirel.android.domiciliosbogota.ui.view.dialogs.EstablishmentMoreInfoDialog;
import com.mivirel.android.domiciliosbogota.ui.view.dialogs.ReOrderDialog;
import com.mivirel.android.domiciliosbogota.ui.view.post_checkout.VoucherActivity;
import com.mivirel.android.domiciliosbogota.ui.view.post_checkout.delivery_state.DeliveryStateActivity;
import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.OrderDetailActivity;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    @Rule
    public Backend backend = new Backend();

    private Context context;

    @Before
    public void setUp() throws Exception {
        backend.launch();
        // The application context builds the intents and resolves the expected strings.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void voucherScreenShowsTheVoucherItIsGiven() {
        Intent intent = new Intent(context, VoucherActivity.class).putExtra("VOUCHER", "<p>Comprobante LD-7</p>");
        VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
        WebView page = voucher.findViewById(R.id.web_view);
        // The voucher's HTML must reach the web view through loadDataWithBaseURL. The toolbar must
        // carry the voucher title.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Comprobante LD-7"));
        assertEquals(context.getString(R.string.voucher_toolbar_title), voucher.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deliveryStateListsRefreshesAndOpensTheUsersOrders() throws Exception {
        // A signed-in user lets the screen request that user's orders, and the backend starts with
        // one of them.
        backend.signedInUser("ana@example.com", "secreto1");
        DeliveryStateActivity states = Robolectric.buildActivity(DeliveryStateActivity.class).setup().get();
        RecyclerView list = states.findViewById(R.id.recycler_delivery_state);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // The first order moves to state "2", and a copy saved as 90002 in state "1" is appended.
        // The toString round trip keeps the two objects separate.
        backend.server.backend().orders().getJSONObject(0).put("estado_id", "2");
        backend.server.backend().orders().put(new JSONObject(backend.server.backend().orders().getJSONObject(0).toString())
                .put("pedido_id", "90002").put("estado_id", "1"));
        states.onRefresh();
        Backend.await(() -> list.getAdapter().getItemCount() == 2);

        // Rows exist only after a layout pass, so the list is measured and laid out before
        // position 1 is looked up.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        View row = list.getLayoutManager().findViewByPosition(1);
        // Position 1 holds the original order 90001, now in state "2", which must show as
        // confirmed.
        assertEquals(context.getString(R.string.msg_order_confirmed), ((TextView) row.findViewById(R.id.lab_status)).getText().toString());
        row.performClick();
        // The row click must start OrderDetailActivity, with the order's JSON in the "order"
        // extra.
        Intent detail = shadowOf(states).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("90001", new JSONObject(detail.getStringExtra("order")).getString("pedido_id"));
    }

    @Test
    public void restaurantInfoAndReorderDialogsShowTheirData() throws Exception {
        // Establishment 104 is fetched straight from the backend, and its data.Establecimiento
        // object builds the model.
        JSONObject info = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "get_establecimiento_info", "POST",
                Arrays.asList(new BasicNameValuePair("establecimiento_id", "104")), 0L);
        Establishment pizza = new Establishment(info.getJSONObject("data").getJSONObject("Establecimiento"));
        // The PEN currency with symbol and two decimals makes the minimum order read "S/ 30.00".
        Currency soles = new Currency(new JSONObject().put("code", "PEN").put("simbolo", "S/").put("decimales", 2));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EstablishmentMoreInfoDialog.newInstance(pizza, soles).show(host.getSupportFragmentManager(), "info");
        // Idling runs the fragment transaction, so the dialog's view exists before it is read.
        Backend.idle();
        View dialog = host.getSupportFragmentManager().findFragmentByTag("info").getView();
        assertEquals("Pizza Express", ((TextView) dialog.findViewById(R.id.establishment_title_tv)).getText().toString());
        assertEquals("S/ 30.00", ((TextView) dialog.findViewById(R.id.establishment_minimum_order_cost_tv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.online_method).getVisibility());

        // A one-element array lets the lambda record that the continue callback ran.
        boolean[] continued = {false};
        ReOrderDialog.newInstance("¿Pedir de nuevo?", "1/2 Pollo a la brasa", R.drawable.logo, () -> continued[0] = true)
                .show(host.getSupportFragmentManager(), "reorder");
        Backend.idle();
        View reorder = host.getSupportFragmentManager().findFragmentByTag("reorder").getView();
        assertEquals("1/2 Pollo a la brasa", ((TextView) reorder.findViewById(R.id.dialog_message)).getText().toString());
        reorder.findViewById(R.id.continue_btn).performClick();
        // ButterKnife takes clicks again once the main thread has run.
        Backend.idle();
        assertTrue(continued[0]);
    }
}
