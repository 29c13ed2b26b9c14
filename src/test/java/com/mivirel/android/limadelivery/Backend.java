package com.mivirel.android.limadelivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivirel.android.limadelivery.ui.SplashScreenActivity;
import com.mivirel.android.limadelivery.ui.WhereAreYouActivity;
import com.mivirel.android.limadelivery.util.Util;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import localserver.ApiServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test rule: the stand-in server on a loopback port, with the app pointed at it; and waiting for
 * the app's background work to come back to the main thread.
 */
public class Backend extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer(Util.getKeyOAUTH(), Util.getSecretOAUTH());
        AppConstants.URL_BASE = server.baseUrl();
        AppConstants.URL_GEOCODER = server.geocoderUrl();
    }

    @Override
    protected void after() {
        // Tasks still talking to the server finish first: they run one after another, and one
        // left hanging would hold up the next test's.
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    return null;
                }
            }.execute().get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("background work did not finish", e);
        }
        server.stop();
    }

    /** Starts the app from its launcher, as a fresh install does; returns what it opens next. */
    public Intent launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return await(() -> shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A user who ordered once as a guest (paying online with a Visa, which the server keeps as a
     * saved card) and then signed in from "where are you", as the app does it.
     */
    public void signedInUser(String email, String password) throws Exception {
        JSONObject item = new JSONObject().put("id", "1002").put("nombre", "1/2 Pollo a la brasa").put("total", 32.9);
        JSONObject order = new JSONObject().put("info_pedido", new JSONObject().put("establecimiento",
                new JSONObject().put("id", "101").put("items", new JSONArray().put(item))))
                .put("info_pago", new JSONObject().put("pago_online", new JSONObject().put("numero_tarjeta", "4111111111111111")));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("direccion", new JSONObject().put("gps", "-12.1215,-77.0298").put("nombre", "Casa")
                .put("tipo_via", "Calle").put("calle", "Berlín").put("numero", "240").put("distrito", "Miraflores")
                .put("direccion", "Calle Berlín 240 Miraflores").toString()));
        params.add(new BasicNameValuePair("usuario", new JSONObject().put("nombre", "Ana Torres").put("email", email).put("password", password).toString()));
        params.add(new BasicNameValuePair("pedido", order.toString()));
        params.add(new BasicNameValuePair("ciudad_id", "10"));
        ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "pedido_atomico", "POST", params, 0L);
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class).setup().get();
        where.login(email, password);
        await(() -> shadowOf(where).getNextStartedActivity());
    }

    /** The text field of a server-driven form whose component id is the one given. */
    public static EditText field(ViewGroup form, String id) {
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof EditText && child.getTag() instanceof JSONObject && id.equals(((JSONObject) child.getTag()).optString("id"))) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = field((ViewGroup) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper's clock run (animations, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }
}
