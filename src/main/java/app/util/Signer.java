/*
 * Static helpers: buildSignSource makes a sorted parameter string, and sign hashes a string with a
 * key.
 */
package app.util;

import java.math.BigInteger;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signer {
    /** The params as k=v sorted by key, joined with &. */
    public static String buildSignSource(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys as Strings, so {b=2, a=1} gives "a=1&b=2", and a null value prints
        // as "null".
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** HMAC-SHA256 of source with key, as lowercase hex. */
    public static String sign(String source, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        // BigInteger(1, …) reads the digest as a positive number, and %064x pads it with leading
        // zeros, so a digest that starts with a zero byte still gives 64 hex digits.
        return String.format("%064x", new BigInteger(1, mac.doFinal(source.getBytes("UTF-8"))));
    }
}
