/*
 * Part of the stand-in for the app's backend (the real server can't be had): OAuth 1.0a request
 * checking, HMAC-SHA1 over the signature base string of RFC 5849.
 */
package localserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OAuth {

    private OAuth() {
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Form or query string to ordered pairs, decoded. */
    static List<String[]> parseForm(String form) {
        List<String[]> pairs = new ArrayList<>();
        if (form == null || form.isEmpty()) {
            return pairs;
        }
        for (String part : form.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            pairs.add(eq < 0 ? new String[]{decode(part), ""}
                    : new String[]{decode(part.substring(0, eq)), decode(part.substring(eq + 1))});
        }
        return pairs;
    }

    /** The oauth_* parameters of an "Authorization: OAuth ..." header, decoded; null if none. */
    static Map<String, String> parseHeader(String header) {
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String part : header.substring(6).split(",")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = p.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            params.put(decode(p.substring(0, eq).trim()), decode(value));
        }
        return params;
    }

    static String baseString(String method, String baseUrl, Map<String, String> oauthParams, List<String[]> requestParams) {
        List<String[]> encoded = new ArrayList<>();
        for (Map.Entry<String, String> e : oauthParams.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                encoded.add(new String[]{encode(e.getKey()), encode(e.getValue())});
            }
        }
        for (String[] p : requestParams) {
            encoded.add(new String[]{encode(p[0]), encode(p[1])});
        }
        encoded.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder normalized = new StringBuilder();
        String previous = null;
        // Repeated pairs are kept only once here, whereas standard OAuth 1.0a signing lists every
        // pair, repeats included, so a request that sends the same name and value twice gets a
        // different base string from this code than from a signer that follows the standard.
        for (String[] p : encoded) {
            // The client keeps parameters as a set: a pair sent twice (query and header) counts once.
            if ((p[0] + "=" + p[1]).equals(previous)) {
                continue;
            }
            previous = p[0] + "=" + p[1];
            normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
        }
        return method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
    }

    static String sign(String baseString, String consumerSecret, String tokenSecret) {
        try {
            String key = encode(consumerSecret) + "&" + (tokenSecret == null ? "" : encode(tokenSecret));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean verify(String signature, String baseString, String consumerSecret, String tokenSecret) {
        return signature != null && MessageDigest.isEqual(
                signature.getBytes(StandardCharsets.UTF_8),
                sign(baseString, consumerSecret, tokenSecret).getBytes(StandardCharsets.UTF_8));
    }
}
