/*
 * Turns a string into a lowercase hex MD5 digest of its UTF-8 bytes, always 32 characters. The
 * class keeps one MessageDigest in static state for every call.
 */
package com.lanrenia.sdk.http.legacy;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5 的工具类
 * <p>
 */

public class Md5Util
{

    /**
     * Shared by all callers; digest() resets it after each hash.
     */
    private static MessageDigest digest = null;

    static
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            Log.e("Md5", "Get MD5 Digest failed.");
        }
    }

    /**
     * @param str 原始值
     *
     *            加密之后的值
     */
    public static String md5(String str)
    {
        try
        {
            digest.update(str.getBytes("UTF-8"));
            return toHex(digest.digest());
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // This line is reached only when UTF-8 encoding is unsupported.
        return null;
    }

    private static String toHex(byte[] bytes)
    {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // The high nibble is shifted down to index the table, so the byte 0x3F gives '3' then
            // 'f', and -1 (0xFF) gives "ff".
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0xF]);
        }
        return ret.toString();
    }

    private static final char[] HEX_DIGITS = new char[]
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
