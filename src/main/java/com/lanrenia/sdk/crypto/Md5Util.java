/*
 * Turns a String into a lowercase hex digest. md5 encodes the text as UTF-8 and feeds it through
 * the single static MessageDigest created when the class loads, then toHex renders each resulting
 * byte as two characters.
 */
package com.lanrenia.sdk.crypto;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <pre>
 * Md5相关的工具类,提供计算MD5和将byte数组转成十六进制表示的方法
 * </pre>
 */
public class Md5Util {
    
    /**
     * Indexed by a nibble value from 0 to 15, so every byte becomes exactly two lowercase
     * characters.
     */
    private final static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7' , '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; 
    
    private static MessageDigest digest;
    
    static{
        try {
            // If this lookup throws, the error is only logged and digest stays null for the life
            // of the class.
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            Log.e("", "Get MD5 Digest failed."); 
        }
    }
    
    /** 
     * 计算给定String对象的信息摘要并以String类型返回 
     */  
    public static String md5(String bytes){
        try {
            digest.update(bytes.getBytes("UTF-8"));
            // digest() both finishes the hash and resets the shared digest, so the next call
            // starts from an empty state.
            return toHex(digest.digest());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    } 
    
    /** 
     * 将给定的byte数组转化为十六进制表示的字符串 
     */  
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xf0 before the unsigned shift keeps the byte's sign extension out of
            // the index. For example, byte 0xAB gives index 10 and then index 11, producing "ab".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
}
