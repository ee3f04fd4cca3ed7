/*
 * Builds the parts of a signed request: a Unix-seconds timestamp, a random hex nonce, an HMAC
 * signature and a header value. createSignature sorts the parameters, URL-encodes each name and
 * value, and encodes the joined query a second time. It then signs the method, URL and query
 * together with the client secret from GlobalCache. buildAuthHeader encodes its values the same
 * way.
 */
package com.peldalin.sdk.lib.internal;

import android.util.Base64;

import com.peldalin.sdk.lib.util.EncodeUtils;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth-style request signing: an HMAC (RequestHelper.SIGN_ALGORITHM) keyed with the client
 * secret over the method, the URL and the sorted parameters.
 */
final class OAuthUtils {

    /**
     * One shared generator serves every nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private OAuthUtils() {
    }

    static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String getNonce() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the hex text never has a minus sign
        // and is 1 to 16 digits long.
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /**
     * Signs "METHOD&encoded(url)&encoded(k1=v1&k2=v2...)", the parameters sorted by name.
     */
    static String createSignature(Map<String, Object> params, String requestUrl, String httpMethod) throws Exception {
        StringBuilder query = new StringBuilder();
        // The TreeMap copy orders keys by natural string order and leaves the caller's map
        // unchanged. Values go through String.valueOf, so a null value is signed as the text
        // "null".
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        String base = httpMethod.toUpperCase() + "&" + encode(requestUrl) + "&" + encode(query.toString());
        String secret = GlobalCache.getInstance().getClientSecret();
        Mac mac = Mac.getInstance(RequestHelper.SIGN_ALGORITHM);
        // The key is the UTF-8 bytes of the secret. String.valueOf keeps a null secret from
        // throwing at this point.
        mac.init(new SecretKeySpec(String.valueOf(secret).getBytes("UTF-8"), RequestHelper.SIGN_ALGORITHM));
        return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Formats name/value pairs as name="value" separated by commas.
     */
    static String buildAuthHeader(String[] keyValuePairs) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads the array as pairs at even indexes, so with an odd length the last lone name is
        // dropped. Names are written as given and only values are encoded; for example {"a", "x
        // y"} gives a="x+y".
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(keyValuePairs[i]).append("=\"").append(encode(keyValuePairs[i + 1])).append('"');
        }
        return sb.toString();
    }

    private static String encode(String value) {
        // A null is encoded as the empty string.
        return EncodeUtils.encode(value == null ? "" : value);
    }
}
