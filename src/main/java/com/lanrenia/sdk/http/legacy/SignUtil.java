/*
 * Passes signing straight to com.lanrenia.sdk.util.SignUtil, so both packages produce identical
 * signatures for the same params and key.
 */
package com.lanrenia.sdk.http.legacy;

import java.util.Map;

/**
 * Same signature as com.lanrenia.sdk.util.SignUtil (the pay log lives on the same service).
 */
public class SignUtil {

    public static String sign(Map<String, String> params, String key) {
        return com.lanrenia.sdk.util.SignUtil.sign(params, key);
    }
}
