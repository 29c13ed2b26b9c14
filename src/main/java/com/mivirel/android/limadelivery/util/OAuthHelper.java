/*
 * Runs the client side of an OAuth 1.0a handshake against endpoints under AppConstants.URL_BASE.
 * The constructor sets up the provider and an HMAC-SHA1 signing consumer, then immediately fetches
 * a request token over the network, so building the object performs network I/O. getAccessToken
 * then sends that token to the authorize endpoint and swaps it for an access token, by a path that
 * depends on whether the stored user is a guest. It returns the consumer's token and secret. Both
 * steps stamp requests with the device clock corrected by the stored "difference".
 */
package com.mivirel.android.limadelivery.util;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OAuthHelper {

    private OAuthConsumer consumer;
    private OAuthProvider provider;
    private String callbackUrl;
    private SharedPreferences preferences;

    public OAuthHelper(String consumerKey, String consumerSecret, SharedPreferences prefs) throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
        preferences = prefs;
        //Configuramos Proveedor y Consumidor
        provider = new CommonsHttpOAuthProvider(AppConstants.URL_BASE + "oauth/request_token", AppConstants.URL_BASE + "oauth/access_token", AppConstants.URL_BASE + "oauth/authorize");
        provider.setOAuth10a(true);

        // callbackUrl has not been assigned yet and is null, so the callback is always "oob", the
        // OAuth out-of-band value.
        callbackUrl = callbackUrl == null ? "oob" : callbackUrl;

        consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        consumer.setMessageSigner(new HmacSha1MessageSigner());
        
        // Corrected by the stored "difference" (seconds, 0 when absent). It is sent as the
        // oauth_timestamp parameter.
        String timestamp = String.valueOf(Util.currentUnixTimeStamp(preferences.getLong("difference", 0L)));
        LogDelivery.d("OAUTH ClickDelivery", "after retreiveRequestToken Test ");
        
        //Obtenemos un token de solicitud
        provider.retrieveRequestToken(consumer, callbackUrl, "oauth_timestamp", timestamp);

        LogDelivery.d("OAUTH ClickDelivery", "after retreiveRequestToken Token: " + consumer.getToken());
        LogDelivery.d("OAUTH ClickDelivery", "after retreiveRequestToken Secret received: " + (consumer.getTokenSecret() != null));

    }

    public String[] getAccessToken() throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException, IOException {
        String serviceURLStringAutohrization = provider.getAuthorizationWebsiteUrl();
        String serviceURLStringAccessToken = provider.getAccessTokenEndpointUrl();
        List<NameValuePair> parametros = new ArrayList<NameValuePair>();
        List<NameValuePair> parametrosAccessTokenLogin = new ArrayList<NameValuePair>();
        String verifCode = "0";
        // A missing IS_GUEST flag counts as guest.
        if(preferences.getBoolean("IS_GUEST", true)) {
            parametros.add(new BasicNameValuePair("usuario_id", preferences.getString("User", "0")));
            parametros.add(new BasicNameValuePair("oauth_token", consumer.getToken()));
        } else {
            parametros.add(new BasicNameValuePair("usuario_id", preferences.getString("User", "0")));
            parametros.add(new BasicNameValuePair("email", preferences.getString("email", "")));
            // Logged-in users send the stored "authorization_token" as the verifier, defaulting to
            // "0".
            verifCode = preferences.getString("authorization_token", "0");
            parametros.add(new BasicNameValuePair("oauth_token", consumer.getToken()));
            parametros.add(new BasicNameValuePair("oauth_verifier", verifCode));
            LogDelivery.d("LOG DELIVERY", "params: " + preferences.getString("User", "0") + ", " + preferences.getString("email", "") + ", " + consumer.getToken());
            parametrosAccessTokenLogin.add(new BasicNameValuePair("oauth_verifier", verifCode));
        }
        // The response is not read; the call only has to reach the authorize endpoint with the
        // request token before the exchange below.
        ConsumerWEBSevices.makeHttpRequestAuthorizationOAUTH(serviceURLStringAutohrization, "GET", parametros);
        // This list is filled only in the logged-in branch, so it picks the exchange path: a
        // direct request for logged-in users, the provider's own exchange for guests.
        if (!parametrosAccessTokenLogin.isEmpty()){
            // Respuesta con formato "oauth_token=...&oauth_token_secret=..."
            String[] accessToken = ConsumerWEBSevices.makeHttpRequestAccessTokenOAUTH(serviceURLStringAccessToken, "GET", parametrosAccessTokenLogin)
                    .split("&");
            
            if(accessToken.length == 2) {
                // A reply "oauth_token=abc&oauth_token_secret=xyz" gives token "abc" and secret
                // "xyz"; any other part count leaves the request token in place.
                consumer.setTokenWithSecret(accessToken[0].split("=")[1], accessToken[1].split("=")[1]);
            }
        } else {
            String timestamp = String.valueOf(Util.currentUnixTimeStamp(preferences.getLong("difference", 0L)));
            // Only guests reach here, so the verifier is still "0"; the consumer's token is
            // replaced by the access token.
            provider.retrieveAccessToken(consumer, verifCode, "oauth_timestamp", timestamp);
        }
        LogDelivery.d("OAUTH ClickDelivery", "after retreiveAccessToken Token: " + consumer.getToken());
        LogDelivery.d("OAUTH ClickDelivery", "after retreiveAccessToken Secret received: " + (consumer.getTokenSecret() != null));
        // If the login reply did not split into two parts, these are still the request token
        // values.
        return new String[]{consumer.getToken(), consumer.getTokenSecret()};

    }

    /**
     * The same consumer instance that getAccessToken updates in place.
     */
    public OAuthConsumer getConsumer() {
        return consumer;
    }

    public OAuthProvider getProvider() {
        return provider;
    }
}
