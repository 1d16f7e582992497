/*
 * Encrypts and decrypts strings with AES using the UTF-8 bytes of the given key, and carries the
 * cipher bytes as Base64 text. encrypt throws on failure, while decrypt returns null.
 */
package com.lanrenia.sdk.util2.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (AES/ECB/PKCS5Padding) with the first 16 characters of the app key, as Base64 text
 * without line breaks. The server reverses it with the same key.
 */
public class CryptoUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String key16, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 byte count sets the AES size: 16 bytes give AES-128, and a length
            // other than 16, 24 or 32 fails at init.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(UTF8), "AES"));
            // PKCS5 padding rounds up to a 16-byte block: a 5-byte text gives 16 bytes, which is
            // 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // The result goes straight into the URL, so it is never null.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the text cannot be decrypted with the key.
     */
    public static String decrypt(String key16, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16.getBytes(UTF8), "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
