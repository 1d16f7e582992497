/*
 * Static string helpers over one private SharedPreferences file named by prefsName, which must be
 * set before any call. Writes use apply, which updates memory at once and saves to disk in the
 * background. getString returns "" for a missing key, while getStringWithDefault returns the
 * caller's default.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static String prefsName;

    /**
     * Every key is removed in one editor, so all removals land together in a single apply; an
     * empty key list applies no change.
     */
    public static void removeKeys(Context context, String... keys) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for (String key : keys
                ) {
            edit.remove(key);
        }
        edit.apply();
    }
    /**
     * 保存
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences setting = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = setting.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * 读取
     */
    public static String getString(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (setting == null) return null;
        return setting.getString(key, "");
    }

    /**
     * 读取
     */
    public static String getStringWithDefault(Context context, String key, String defValue) {
        SharedPreferences setting = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (setting == null) return defValue;
        return setting.getString(key, defValue);
    }
}
