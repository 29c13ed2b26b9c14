/*
 * Replacement for android.net.http.AndroidHttpClient, which lived in Android's legacy Apache HTTP
 * library and is not in the SDK jar: the same calls over httpclient 4.5's client.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        // Like Android's: a minute at most to connect, and between two reads.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 60 * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 60 * 1000);
        return client;
    }
}
