/*
 * Signs request parameters with md5 over a sorted query string followed by a key. Also reads the
 * app's own signing certificate, as text or as an md5 digest. Both certificate helpers share
 * firstSignature and give "" when it fails.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanrenia.sdk.http.Md5Helper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing for the statistics and pay log services, and the app's signing certificate.
 */
public class SignUtil {

    /**
     * Lowercase hex md5 of "k1=v1&k2=v2..." (keys sorted, "sign" left out, null values as "")
     * followed directly by the key. Only the entries in the map at this moment are signed.
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in String order, so uppercase keys come before lowercase
        // ones, and a null key throws NullPointerException. Example: {b=2, a=1, sign=x} with key
        // "k" hashes "a=1&b=2k"; an empty map hashes the key alone.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return Md5Helper.md5(sb.append(key).toString());
    }

    /**
     * The app's first signing certificate as hex text, or "" when it cannot be read.
     */
    public static String getSignature(Context context) {
        Signature signature = firstSignature(context);
        return signature == null ? "" : signature.toCharsString();
    }

    /**
     * Lowercase hex md5 of the app's first signing certificate, or "" when it cannot be read.
     */
    public static String getSignatureDigest(Context context) {
        Signature signature = firstSignature(context);
        if (signature == null) {
            return "";
        }
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble, then low; the masks keep negative bytes in 0..15, so -1 gives "ff",
                // and 16 digest bytes give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Signature firstSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A lookup failure or an empty signature list both give null.
            return signatures == null || signatures.length == 0 ? null : signatures[0];
        } catch (Exception e) {
            return null;
        }
    }
}
