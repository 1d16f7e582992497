/*
 * Exposes three SDK channel name strings and answers whether each channel is enabled by asking the
 * SessionManager singleton.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;

import com.lanrenia.sdk.data.SessionManager;

public class SdkChannels {
    /**
     * These strings are public and non-final, so any caller can reassign them.
     */
    public static String jrtt = "sdk_jrtt";//今日头条
    public static String kuaishou = "sdk_kuaishouv1";//快手
    public static String gdt = "sdk_gdtv1";//广点通

    public static boolean isJrttEnabled(Context context) {
        return SessionManager.getInstance().isJrttEnabled();
    }

    public static boolean isKuaishouEnabled(Context context) {
        return SessionManager.getInstance().isKuaishouEnabled();
    }

    public static boolean isGdtEnabled(Context context) {
        return SessionManager.getInstance().isGdtEnabled();
    }
}
