/*
 * Reads and writes SDK settings in one private SharedPreferences file and adds prefix in front of
 * every key. Each call opens the file again through getPrefs, which also initializes CacheHelper,
 * so any settings call is enough to give the cache its directory. Writes go through apply, so they
 * return before the data reaches disk.
 */
package com.lanrenia.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的SharedPreferences存储。Every method opens the one fixed file in private mode and puts
 * prefix before each key. Each call also hands the context to CacheHelper, so its disk entries can
 * be found.
 */
public class PrefsUtils {
    /**
     * Put before every key. SDKInitializer assigns it during init ("" there, the same as the
     * default), so reads before and after init find the same entries.
     */
    public static String prefix = "";

    private static SharedPreferences getPrefs(Context context) {
        CacheHelper.init(context);
        // The platform keeps one SharedPreferences instance per file name, so opening it on every
        // call does not reread the file.
        return context.getSharedPreferences("sdk7477_prefs", Context.MODE_PRIVATE);
    }

    /**
     * 读取，不存在时返回""
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(prefix + key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        // With prefix "p_", key "a" is read from the entry named "p_a".
        return getPrefs(context).getString(prefix + key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once, so an immediate getString sees the new value
        // before the disk write finishes.
        getPrefs(context).edit().putString(prefix + key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(prefix + key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(prefix + key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(prefix + key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(prefix + key, value).apply();
    }

    /**
     * Entries written under an earlier prefix cannot be reached once prefix changes, because every
     * key is combined with the current one.
     */
    public static void remove(Context context, String... keys) {
        // All keys go into one editor and one apply, so they are removed together; with no keys
        // the apply changes nothing.
        SharedPreferences.Editor edit = getPrefs(context).edit();
        for (String key : keys) {
            edit.remove(prefix + key);
        }
        edit.apply();
    }
}
