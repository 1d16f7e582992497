/*
 * Stand-in for the junhai common library's Log (the channel host's logger); not the real library.
 * It writes to android.util.Log under the tag "junhai".
 */
package com.ijunhai.sdk.common.util;

public class Log {

    private static final String TAG = "junhai";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
