/*
 * Tests of ConsumerWEBSevices against a local ApiServer built with the app's OAuth key and secret,
 * with AppConstants.URL_BASE pointed at that server before each test. Each test calls
 * initOAuthHelper with the app's "settings" preferences and gets an access token. It then makes
 * signed requests through makeHttpRequest, or an unsigned one through makeHttpRequestNoSigned. The
 * cases cover a guest token, a token for a user created by an order placed with sign-up, and the
 * 401 path, where a stale token is replaced by the one kept under OAUTH_TOKEN and
 * OAUTH_TOKEN_SECRET before a retry.
 */
package com.mivirel.android.limadelivery.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.util.OAuthHelper;
import com.mivirel.android.limadelivery.util.Util;

import localserver.ApiServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsumerWEBSevicesTest {

    private ApiServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server is given the same key and secret that Util supplies to the client.
        server = new ApiServer(Util.getKeyOAUTH(), Util.getSecretOAUTH());
        // URL_BASE is set through the class, so every request below that uses it goes to this
        // server.
        AppConstants.URL_BASE = server.baseUrl();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Each test stops its own server, and the next setUp creates a new one.
        server.stop();
    }

    /**
     * Arguments are read in name, value pairs. An odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static List<NameValuePair> params(String... kv) {
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        return list;
    }

    @Test
    public void guestTokenExchangeThenSignedPostAndGet() throws Exception {
        ConsumerWEBSevices.initOAuthHelper(prefs);
        // getAccessToken returns the token and its secret, and the consumer then holds that same
        // token.
        String[] access = ConsumerWEBSevices.getOauthHelper().getAccessToken();
        assertEquals(access[0], ConsumerWEBSevices.getOauthHelper().getConsumer().getToken());

        // get_ciudad with ciudad_id 20 returns the city under data.ciudad.
        JSONObject city = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "get_ciudad", "POST", params("ciudad_id", "20"), 0L);
        assertEquals("Bogotá", city.getJSONObject("data").getJSONObject("ciudad").getString("nombre"));

        // The operation name and the method are passed apart from the base URL. For this point the
        // promo reply has code 1, and its list begins with "p1".
        JSONObject promos = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "OPERATION_GET_PROMOS_BY_GPS", "GET",
                params("usuario_id", "0", "gps", "-12.1215,-77.0298", "ciudad_id", "10"), 0L);
        assertEquals(1, promos.getInt("code"));
        assertEquals("p1", promos.getJSONArray("data").getJSONObject(0).getString("id"));

        // The geocoder URL is called without an OAuth signature, and its first result gives the
        // formatted address.
        JSONObject place = ConsumerWEBSevices.makeHttpRequestNoSigned(server.geocoderUrl(), "GET", params("latlng", "-12.1215,-77.0298"));
        assertEquals("Av. Larco 345, Miraflores, Lima, Perú", place.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
    }

    @Test
    public void signedInUserExchangesTheTokenTheSignUpGave() throws Exception {
        ConsumerWEBSevices.initOAuthHelper(prefs);
        ConsumerWEBSevices.getOauthHelper().getAccessToken();
        // The item costs 32.9 and the establishment's domicilio is 5, so the total read back below
        // is their sum, 37.9.
        JSONObject item = new JSONObject().put("id", "1002").put("nombre", "1/2 Pollo a la brasa").put("total", 32.9);
        JSONObject pedido = new JSONObject().put("info_pedido", new JSONObject().put("establecimiento",
                new JSONObject().put("id", "101").put("domicilio", 5).put("items", new org.json.JSONArray().put(item))));
        // pedido_atomico places the order and creates the user in one call. Its crear_usuario part
        // carries the new User and an authorization_token.
        JSONObject placed = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "pedido_atomico", "POST", params(
                "direccion", new JSONObject().put("gps", "-12.1215,-77.0298").toString(),
                "usuario", new JSONObject().put("nombre", "Ana").put("email", "ana@example.com").put("password", "secreto1").toString(),
                "pedido", pedido.toString(), "ciudad_id", "10"), 0L);
        JSONObject user = placed.getJSONObject("crear_usuario").getJSONObject("User");

        // IS_GUEST false, the user id, the email and the authorization_token are stored before
        // initOAuthHelper runs again, so the new helper is built from the signed-in state.
        prefs.edit().putBoolean("IS_GUEST", false).putString("User", user.getString("id")).putString("email", "ana@example.com")
                .putString("authorization_token", placed.getJSONObject("crear_usuario").getString("authorization_token")).commit();
        ConsumerWEBSevices.initOAuthHelper(prefs);
        ConsumerWEBSevices.getOauthHelper().getAccessToken();
        JSONObject orders = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "get_ultimos_pedidos", "POST",
                params("usuario_id", user.getString("id")), 0L);
        // The user's latest order is the one just placed.
        assertEquals(placed.getString("pedido_id"), orders.getJSONArray("data").getJSONObject(0).getString("pedido_id"));
        assertEquals(37.9, orders.getJSONArray("data").getJSONObject(0).getDouble("total"), 1e-9);
    }

    @Test
    public void unknownTokenTakesThe401PathAndRetriesWithTheStoredToken() throws Exception {
        ConsumerWEBSevices.initOAuthHelper(prefs);
        String[] access = ConsumerWEBSevices.getOauthHelper().getAccessToken();
        // setTokenWithSecret puts in a token that the server never issued.
        ConsumerWEBSevices.getOauthHelper().getConsumer().setTokenWithSecret("stale", "stale");
        try {
            ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "get_version", "POST", Collections.emptyList(), 0L);
            fail("a token the server does not know must fail");
        } catch (IOException e) {
            // In this case the 401 reaches the caller as an IOException whose message is the
            // status line.
            assertEquals("HTTP/1.1 401 Unauthorized", e.getMessage());
        }

        // The first 401 reloads the token kept in the preferences, and the retry goes through.
        prefs.edit().putString("OAUTH_TOKEN", access[0]).putString("OAUTH_TOKEN_SECRET", access[1]).commit();
        // The token is made stale again only after the preferences hold the real one, so the retry
        // after the 401 has a valid token to reload.
        ConsumerWEBSevices.getOauthHelper().getConsumer().setTokenWithSecret("stale", "stale");
        JSONObject version = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "get_version", "POST", Collections.emptyList(), 0L);
        assertEquals("2.6.1", version.getJSONObject("data").getString("version"));
        // After the retry the consumer keeps the reloaded token instead of "stale".
        assertNotEquals("stale", ConsumerWEBSevices.getOauthHelper().getConsumer().getToken());
    }

    @Test
    public void authorizeAndAccessTokenCallsRetryOnceWithTheStoredTokenOn401() throws Exception {
        ConsumerWEBSevices.initOAuthHelper(prefs);
        OAuthHelper helper = ConsumerWEBSevices.getOauthHelper();
        // Right after initOAuthHelper the consumer holds the request token. It is stored with its
        // secret so that the retries below can reload it.
        String requestToken = helper.getConsumer().getToken();
        prefs.edit().putString("OAUTH_TOKEN", requestToken).putString("OAUTH_TOKEN_SECRET", helper.getConsumer().getTokenSecret()).commit();

        helper.getConsumer().setTokenWithSecret("stale", "stale");
        // With a stale token the authorize call reloads the stored request token and retries,
        // ending with code 1.
        JSONObject authorized = ConsumerWEBSevices.makeHttpRequestAuthorizationOAUTH(helper.getProvider().getAuthorizationWebsiteUrl(), "GET",
                params("usuario_id", "0", "oauth_token", requestToken));
        assertEquals(1, authorized.getInt("code"));

        helper.getConsumer().setTokenWithSecret("stale", "stale");
        // The access-token call goes through the same retry and returns a string that starts with
        // "oauth_token=".
        String access = ConsumerWEBSevices.makeHttpRequestAccessTokenOAUTH(helper.getProvider().getAccessTokenEndpointUrl(), "GET",
                params("oauth_verifier", "0"));
        assertTrue(access, access.startsWith("oauth_token="));
        // No activity is started along the way, so the 401 handling stays inside these calls.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
