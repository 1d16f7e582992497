/*
 * Runs work on the main thread through one lazily created Handler, and passes the context to
 * CacheHelper when init is called.
 */
package com.lanrenia.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.data.CacheHelper;

/**
 * 线程工具。runOnUiThread posts to a main-looper handler, so it works whether or not init ran.
 */
public class ThreadUtils {
    private static Handler handler;

    /**
     * Hands the context to CacheHelper so its disk entries are found from the start.
     */
    public static void init(Context context) {
        CacheHelper.init(context);
    }

    public static synchronized void runOnUiThread(Runnable runnable) {
        // The Handler is created on first use under the class lock, so racing first callers share
        // one Handler; post always queues the runnable, even from the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
