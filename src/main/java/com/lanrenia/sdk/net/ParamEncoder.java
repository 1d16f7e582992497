/*
 * Builds URL query strings from parameter maps, encoding only the values.
 */
package com.lanrenia.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL-encoding of report values.
 */
public class ParamEncoder {

    /**
     * UTF-8 URL-encoding; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "?k1=v1&k2=v2" with encoded values, ready to be appended to the endpoint url.
     */
    public static String encodeParams(Map<String, String> params) {
        // An empty map gives just "?".
        StringBuilder sb = new StringBuilder("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A length above 1 means a pair is already written, so "&" goes before every pair but
            // the first; {a=1, b=x y} gives "?a=1&b=x+y".
            if (sb.length() > 1) {
                sb.append("&");
            }
            // Keys are appended without encoding and in the map's iteration order.
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }
}
