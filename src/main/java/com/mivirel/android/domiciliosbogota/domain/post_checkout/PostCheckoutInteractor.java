/*
 * Holds the order the post-checkout screens work on and fetches the signed-in user's recent
 * orders. The fetch runs as an AsyncTask. Its background step posts the user and city ids from the
 * preferences to get_ultimos_pedidos and wraps each element of the reply's data array in a
 * LastDeliveries. The finished list is then handed to the caller's LastDeliveriesCallback from
 * onPostExecute.
 */
package com.mivirel.android.domiciliosbogota.domain.post_checkout;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mivirel.android.domiciliosbogota.model.order.Order;
import com.mivirel.android.domiciliosbogota.model.post_delivery.LastDeliveries;
import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The order the screens after the checkout are about, and the user's recent orders.
 */
public class PostCheckoutInteractor {

    /**
     * Receives the result of getLastDeliveries; the list passed in is never null, though it may be
     * empty.
     */
    public interface LastDeliveriesCallback {
        void onLastDeliveries(List<LastDeliveries> deliveries);
    }

    /**
     * Fixed for the interactor's life; AppModule builds it from the intent's pedido_id.
     */
    private final Order order;
    private final SharedPreferences preferences;

    /**
     * Leaves preferences null, and getLastDeliveries reads them, so fetching recent orders needs
     * the two-argument constructor.
     */
    public PostCheckoutInteractor(Order order) {
        this(order, null);
    }

    public PostCheckoutInteractor(Order order, SharedPreferences preferences) {
        this.order = order;
        this.preferences = preferences;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Returns the same instance as getOrder.
     */
    public Order getPlacedOrder() {
        return order;
    }

    /** The signed-in user's recent orders (get_ultimos_pedidos), handed on on the UI thread; none on an error. */
    public void getLastDeliveries(final LastDeliveriesCallback callback) {
        // Each call starts a new task with its own request.
        new AsyncTask<Void, Void, List<LastDeliveries>>() {
            @Override
            protected List<LastDeliveries> doInBackground(Void... unused) {
                // Starts empty and is returned whatever happens inside the try, so a failure
                // reaches the callback as an empty list.
                List<LastDeliveries> deliveries = new ArrayList<>();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Uses the same keys and the same "0" user default as SessionInteractor; the city
                // id defaults to empty text.
                params.add(new BasicNameValuePair("usuario_id", preferences.getString("User", "0")));
                params.add(new BasicNameValuePair("ciudad_id", preferences.getString("CITY_ID", "")));
                try {
                    // A blocking request to the service under AppConstants.URL_BASE, which is why
                    // it runs in doInBackground; a reply without a data array yields null here.
                    JSONArray data = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "get_ultimos_pedidos", "POST", params, 0L)
                            .optJSONArray("data");
                    // The null check in the loop condition turns a missing or non-array data field
                    // into zero iterations and an empty list.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        deliveries.add(new LastDeliveries(data.optJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Errors are only printed; the callback then gets the empty list, just as for
                    // a user with no orders.
                    e.printStackTrace();
                }
                return deliveries;
            }

            @Override
            protected void onPostExecute(List<LastDeliveries> deliveries) {
                // onPostExecute runs on the main thread, so DeliveryStatePresenter can pass the
                // list straight to its view.
                callback.onLastDeliveries(deliveries);
            }
        }.execute();
    }
}
