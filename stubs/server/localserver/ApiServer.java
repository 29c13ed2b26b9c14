/*
 * Stand-in for the app's backend (the real server can't be had): an HTTP server on a free
 * loopback port with OAuth 1.0a (request token, authorize, access token; HMAC-SHA1 checked) and
 * the web services of Backend under /api/, plus the reverse geocoder under
 * /maps/api/geocode/json. Started in-process by the tests and the start example.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every request goes through handle, which merges the query and form parameters and answers the
 * geocoder path without OAuth. Any other path must first pass signed before it is routed. A client
 * has to call in order: request_token makes a request token, and authorize marks it, binding a
 * user id unless the caller is a guest. access_token then swaps it for an access token that
 * carries that user id, and only access tokens reach Backend.call. Tokens of both kinds live in
 * the one tokens map, which each of these steps reads and changes.
 */
public class ApiServer {

    /** How far an oauth_timestamp may be from the server's clock, in seconds. */
    static final long TIMESTAMP_WINDOW = 300;

    /**
     * A request token has access false, and its authorized flag is set by authorize. An access
     * token has access true. A null userId means a guest.
     */
    private static final class Token {
        final String secret;
        final boolean access;
        String userId;
        boolean authorized;

        Token(String secret, boolean access) {
            this.secret = secret;
            this.access = access;
        }
    }

    private final String consumerKey;
    private final String consumerSecret;
    private final Backend backend = new Backend();
    /**
     * Keyed by the public token string; holds request and access tokens alike.
     */
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiServer(String consumerKey, String consumerSecret) throws IOException {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        // Port 0 lets the system pick a free port, which baseUrl and geocoderUrl read back, and
        // backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String geocoderUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/geocode/json";
    }

    public Backend backend() {
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            List<String[]> requestParams = OAuth.parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // The body is always drained, but it is parsed only when it is a form. Its pairs come
            // after the query's, so on a duplicate key the body's value wins in params.
            // requestParams keeps every pair, because the signature base string needs them all.
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                requestParams.addAll(OAuth.parseForm(body.toString(StandardCharsets.UTF_8)));
            }
            for (String[] p : requestParams) {
                params.put(p[0], p[1]);
            }
            if (path.equals("/maps/api/geocode/json")) {
                send(exchange, 200, backend.geocode(params.get("latlng")).toString());
                return;
            }
            Map<String, String> oauth = OAuth.parseHeader(exchange.getRequestHeaders().getFirst("Authorization"));
            // A header without oauth_token looks up "", which newToken never stores, so token ends
            // up null and signed rejects the call.
            Token token = oauth == null ? null : tokens.get(oauth.getOrDefault("oauth_token", ""));
            boolean requestTokenCall = path.equals("/api/oauth/request_token");
            // The request-token call is checked with no token at all, so its signature key is the
            // consumer secret alone.
            if (!signed(exchange, oauth, requestParams, requestTokenCall ? null : token, requestTokenCall)) {
                send(exchange, 401, "{\"code\":0,\"msg\":\"unauthorized\"}");
                return;
            }
            switch (path) {
                case "/api/oauth/request_token": {
                    String rt = newToken(false);
                    send(exchange, 200, "oauth_token=" + rt + "&oauth_token_secret=" + tokens.get(rt).secret + "&oauth_callback_confirmed=true");
                    return;
                }
                case "/api/oauth/authorize":
                    authorize(exchange, token, params);
                    return;
                case "/api/oauth/access_token":
                    accessToken(exchange, token, oauth, params);
                    return;
                default:
                    break;
            }
            // token cannot be null here, because signed has already refused every tokenless call
            // except request_token, and that one returned in the switch. A request token used on a
            // service gets 401, while an access token on a path outside /api/ gets 404.
            if (!path.startsWith("/api/") || !token.access) {
                send(exchange, token.access ? 404 : 401, "{\"code\":0}");
                return;
            }
            JSONObject answer = backend.call(path.substring(5), params, token.userId);
            if (token.userId == null && answer != null && answer.has("crear_usuario")) {
                // A guest's order made the user: the access it came with is that user's from now on.
                token.userId = answer.getJSONObject("crear_usuario").getJSONObject("User").getString("id");
            }
            // Backend.call gives null for a service it does not know.
            if (answer == null) {
                send(exchange, 404, "{\"code\":0,\"msg\":\"unknown service\"}");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes a 500 naming its class. For example, a request with no Host
            // header fails in signed and gets {"code":0,"msg":"NullPointerException"}.
            send(exchange, 500, "{\"code\":0,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** Consumer key, fresh timestamp, known token (but for the request-token call) and a good signature. */
    private boolean signed(HttpExchange exchange, Map<String, String> oauth, List<String[]> requestParams, Token token, boolean tokenless) {
        if (oauth == null || !consumerKey.equals(oauth.get("oauth_consumer_key")) || (!tokenless && token == null)) {
            return false;
        }
        try {
            // A missing timestamp parses "" and throws, which counts as unsigned.
            long ts = Long.parseLong(oauth.getOrDefault("oauth_timestamp", ""));
            // For example, with the server clock at 1000000, a timestamp of 999650 is 350 away and
            // is refused, while 999750 is 250 away and passes.
            if (Math.abs(System.currentTimeMillis() / 1000 - ts) > TIMESTAMP_WINDOW) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // The query is left out of the URL on purpose, since its pairs already enter the base
        // string through requestParams.
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase() + exchange.getRequestURI().getRawPath();
        String base = OAuth.baseString(exchange.getRequestMethod(), url, oauth, requestParams);
        return OAuth.verify(oauth.get("oauth_signature"), base, consumerSecret, token == null ? null : token.secret);
    }

    private String newToken(boolean access) {
        // The token and its secret are two separate random UUIDs, each reduced to 32 hex digits.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(UUID.randomUUID().toString().replace("-", ""), access));
        return token;
    }

    /**
     * Guests authorize with user "0"; a signed-in user with the token the sign-in or the order
     * that made the account gave them. The verifier "0" gets a guest's access.
     */
    private void authorize(HttpExchange exchange, Token requestToken, Map<String, String> params) throws IOException {
        // An access token cannot be authorized again.
        if (requestToken.access) {
            send(exchange, 401, "{\"code\":0}");
            return;
        }
        // With no verifier, or with "0", userId stays null and the token becomes a guest's.
        if (params.containsKey("oauth_verifier") && !"0".equals(params.get("oauth_verifier"))) {
            JSONObject user = backend.signedInUser(params.get("usuario_id"), params.get("email"), params.get("oauth_verifier"));
            if (user == null) {
                send(exchange, 401, "{\"code\":0,\"msg\":\"unknown user\"}");
                return;
            }
            requestToken.userId = user.optString("id");
        }
        requestToken.authorized = true;
        send(exchange, 200, "{\"code\":1,\"response\":true}");
    }

    private void accessToken(HttpExchange exchange, Token requestToken, Map<String, String> oauth, Map<String, String> params) throws IOException {
        if (requestToken.access) {
            send(exchange, 401, "");
            return;
        }
        // A verifier in the query or body takes precedence over one in the Authorization header.
        String verifier = params.containsKey("oauth_verifier") ? params.get("oauth_verifier") : oauth.get("oauth_verifier");
        // A guest's token skips the verifier check but still needs authorize to have run first.
        if (!requestToken.authorized || (requestToken.userId != null && !backend.isVerifierOf(requestToken.userId, verifier))) {
            send(exchange, 401, "");
            return;
        }
        // The request token is removed by value, so a second exchange finds no token and signed
        // answers 401.
        tokens.values().remove(requestToken);
        String at = newToken(true);
        // The new access token takes over the user id, which stays null for a guest.
        tokens.get(at).userId = requestToken.userId;
        send(exchange, 200, "oauth_token=" + at + "&oauth_token_secret=" + tokens.get(at).secret);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The OAuth replies, such as oauth_token=...&oauth_token_secret=..., do not start with "{"
        // and so go out as text/plain.
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        // A length of -1 tells HttpServer there is no body, which is what an empty 401 from
        // accessToken sends.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
