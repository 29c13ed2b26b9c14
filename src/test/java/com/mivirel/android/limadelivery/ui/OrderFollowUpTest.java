/*
 * Robolectric tests follow an order after it is placed. They cover the detail screen for each
 * state, the contact dialog's mail and chat options, the support chat against a local chat server,
 * the payment voucher page, and the screens that push notifications open. Orders come from the
 * checkout test helpers, which place one on the Backend rule's server; the test copies it and
 * changes its state between detail screens. Push messages go through the real broadcast receiver.
 * The intent service it started is then run by hand, and the posted notification's content intent
 * is turned into the screen under test.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivirel.android.domiciliosbogota.ui.view.chat.Message;
import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.gcm.GcmBroadcastReceiver;
import com.mivirel.android.limadelivery.gcm.GcmIntentService;

import localserver.ChatServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderFollowUpTest {

    @Rule
    public Backend backend = new Backend();

    private Context context;

    @Before
    public void setUp() throws Exception {
        backend.launch();
        context = RuntimeEnvironment.getApplication();
    }

    private JSONObject placedOrder() throws Exception {
        // Places a cash order through the checkout test's cart, then copies the server's first
        // order by a JSON string round trip, so later put calls change only the copy.
        CheckoutGuestActivityTest.orderPayingCash(CheckoutGuestActivityTest.cart());
        return new JSONObject(backend.server.backend().orders().getJSONObject(0).toString());
    }

    private static OrderDetailActivity detail(JSONObject order) {
        return Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order", order.toString())).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orderDetailShowsItsStateAndContactsSupport() throws Exception {
        JSONObject order = placedOrder();
        // A fresh order shows the waiting message; each detail call builds a new activity from the
        // order's current fields.
        assertEquals(context.getString(R.string.msg_order_wait), text(detail(order), R.id.lab_result));
        // put returns the same object, so states build up on one order: the rejected order still
        // carries the estado text set here.
        assertEquals("45 min", text(detail(order.put("estado_id", "2").put("estado", "Llegará en 45 min")), R.id.lab_delay));
        OrderDetailActivity rejected = detail(order.put("estado_id", "4").put("msg", "Sin stock de pollo"));
        assertEquals("Sin stock de pollo", text(rejected, R.id.lab_razon_rechazo));

        rejected.findViewById(R.id.but_contact_us).performClick();
        Backend.idle();
        DialogFragment contact = (DialogFragment) rejected.getSupportFragmentManager().findFragmentByTag("contactUs");
        contact.getView().findViewById(R.id.layout_call_center_mail).performClick();
        // The mail option starts a chooser; the mail intent itself travels as its EXTRA_INTENT and
        // carries the order number in the subject.
        Intent mail = shadowOf(rejected).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Orden Numero: LD-90001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("pedidos@food-orders.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        rejected.findViewById(R.id.but_contact_us).performClick();
        Backend.idle();
        // The dialog is opened a second time and fetched again by its tag before the chat option
        // is tapped.
        contact = (DialogFragment) rejected.getSupportFragmentManager().findFragmentByTag("contactUs");
        contact.getView().findViewById(R.id.layout_chat).performClick();
        Intent chat = shadowOf(rejected).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is keyed by the order number, passed as numero_orden.
        assertEquals("LD-90001", chat.getStringExtra("numero_orden"));
    }

    @Test
    public void chatExchangesMessagesWithSupport() throws Exception {
        backend.signedInUser("ana@example.com", "secreto1");
        ChatServer chatServer = new ChatServer(backend.server.backend());
        try {
            // URL_CHAT is a static field, so pointing it at the local server affects the whole
            // process; the finally block stops the server even when an assertion fails.
            com.mivirel.android.limadelivery.AppConstants.URL_CHAT = chatServer.url();
            // One agent message is stored before the screen opens; it is the single entry awaited
            // below.
            chatServer.agentSays("LD-90001", "Lucía", "Hola, ¿en qué te ayudamos?");
            Intent intent = new Intent(context, ChatActivity.class).putExtra("numero_orden", "LD-90001");
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            ListView messages = chat.findViewById(R.id.list_chat_messages);
            // The conversation so far arrives once the user is let in.
            Backend.await(() -> messages.getAdapter().getCount() == 1);

            ((android.widget.EditText) chat.findViewById(R.id.txt_chat_message)).setText("¿Dónde está mi pedido?");
            chat.findViewById(R.id.but_chat_send).performClick();
            // The user's message is checked on the server, where it becomes the second message of
            // the order's conversation.
            Backend.await(() -> chatServer.messages("LD-90001").length() == 2);
            assertEquals("¿Dónde está mi pedido?", chatServer.messages("LD-90001").getJSONObject(1).getString("message"));

            chatServer.agentSays("LD-90001", "Lucía", "Sale en 10 minutos");
            // A second agent message must reach the open screen with no user action, as the third
            // adapter item flagged as coming from the server.
            Backend.await(() -> messages.getAdapter().getCount() == 3);
            Message answer = (Message) messages.getAdapter().getItem(2);
            assertEquals("Sale en 10 minutos", answer.getText());
            assertTrue(answer.isFromServer());
        } finally {
            chatServer.stop();
        }
    }

    @Test
    public void voucherShowsThePaymentReceipt() throws Exception {
        Intent intent = new Intent(context, VoucherPayOnline.class).putExtra("uuid", "u-1")
                .putExtra("comprobante_pago", "<html><body style='color:#333'>Comprobante LD-1, 100% pagado</body></html>");
        VoucherPayOnline voucher = Robolectric.buildActivity(VoucherPayOnline.class, intent).setup().get();
        // The page is checked through the WebView shadow's record of the last loadDataWithBaseURL
        // call, which takes its data as is, unlike loadData, where # and % would need encoding.
        WebView page = voucher.findViewById(R.id.web_view_voucher);
        // Taken as it is: "#" and "%" are the receipt's own characters.
        assertEquals("<html><body style='color:#333'>Comprobante LD-1, 100% pagado</body></html>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    /** A push as the receiver gets it: what the service then posts, or null. */
    private Notification push(JSONObject payload) {
        // The payload is sent as a JSON string under the response extra; the explicit class
        // delivers it to the app's receiver directly.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(context, GcmBroadcastReceiver.class)
                .putExtra("response", payload.toString());
        context.sendOrderedBroadcast(received, null);
        Backend.idle();
        // The receiver's part is checked as starting GcmIntentService, read back as the next
        // started service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means id 1 can only hold this push's notification, so a push that posts
        // nothing returns null.
        manager.cancelAll();
        // Robolectric records the service start without running it, so the service is built from
        // that intent and handleIntent is called directly.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        return shadowOf(manager).getNotification(1);
    }

    private static Intent opens(Notification notification) {
        // Reads back the intent wrapped in the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesOpenTheirScreens() throws Exception {
        // State 2 opens the delay screen, which shows the wait time taken from the alert text.
        Notification delayed = push(new JSONObject().put("estado_id", "2").put("alert", "Tu pedido fue confirmado y llegará en 45 minutos"));
        Intent delay = opens(delayed);
        assertEquals(OrderDelayActivity.class.getName(), delay.getComponent().getClassName());
        OrderDelayActivity delayScreen = Robolectric.buildActivity(OrderDelayActivity.class, delay).setup().get();
        assertEquals("45 minutos", text(delayScreen, R.id.lab_delay).trim());

        // State 4 opens the same screen with the rejection reason taken from msg.
        Intent rejected = opens(push(new JSONObject().put("estado_id", "4").put("alert", "Rechazado").put("msg", "Fuera de horario").put("establecimiento", "Pizza Express")));
        OrderDelayActivity rejectedScreen = Robolectric.buildActivity(OrderDelayActivity.class, rejected).setup().get();
        assertEquals("Fuera de horario", text(rejectedScreen, R.id.lab_razon));

        // State 10 is a campaign: it opens the splash screen with the deep link as its data and
        // isPush set.
        Intent campaign = opens(push(new JSONObject().put("estado_id", "10").put("msg", "2x1 hoy").put("deep_link", "limadelivery://lima/promo/p1?restaurante=101")));
        assertEquals(SplashScreenActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("limadelivery://lima/promo/p1?restaurante=101", campaign.getDataString());
        assertTrue(campaign.getBooleanExtra("isPush", false));

        // A guest is not asked about an order they cannot be told apart by.
        assertNull(push(new JSONObject().put("estado_id", "0").put("feedback", "1")));
    }
}
