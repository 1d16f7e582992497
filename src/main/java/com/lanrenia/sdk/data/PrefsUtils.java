package com.lanrenia.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的SharedPreferences存储。Every method opens the one file named by prefix in private mode.
 * Each call also hands the context to CacheHelper, so its disk entries can be found.
 */
public class PrefsUtils {
    /**
     * Name of the preferences file. SDKInitializer assigns it during init; the default serves the
     * reads that happen before init.
     */
    public static String prefix = "sdk7477_prefs";

    private static SharedPreferences getPrefs(Context context) {
        CacheHelper.init(context);
        return context.getSharedPreferences(prefix, Context.MODE_PRIVATE);
    }

    /**
     * 读取，不存在时返回""
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String... keys) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        for (String key : keys) {
            edit.remove(key);
        }
        edit.apply();
    }
}
