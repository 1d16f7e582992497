/*
 * Two string helpers for requests: UTF-8 URL-encoding and a lowercase hex MD5 digest.
 */
package com.lanrenia.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * URL-encoding for request values and a hex MD5 digest.
 */
public class Md5Helper {

    /**
     * URL-encodes the text (UTF-8), so the Base64 "+", "/" and "=" reach the server intact.
     */
    public static String encode(String s) {
        try {
            // Form encoding, so a space becomes "+"; unlike ParamEncoder.encode, null is not
            // turned into "", and URLEncoder throws on it.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes; null is digested as "".
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two hex digits, high nibble first; the 0xF masks drop the sign,
                // so byte -1 (0xFF) becomes "ff" and 0x0A becomes "0a".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this wrap is defensive.
            throw new IllegalStateException(e);
        }
    }
}
