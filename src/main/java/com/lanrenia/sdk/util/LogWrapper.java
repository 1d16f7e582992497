/*
 * Static logger that writes debug and error messages only when debug mode was turned on through
 * init. The first init call fixes both the flag and the tag, and nothing prints before init is
 * called with true.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * @description: 日志外部包装器
 */

public class LogWrapper {
    private static boolean isDebug = false;
    private static String tag = "LogUtils";
    public static void init(boolean debug, Context context, String tag) {

        initInstance(debug, tag);
    }

    /**
     * volatile supports the double-checked locking in initInstance.
     */
    private static volatile LogWrapper instance;

    /**
     * Only the first call sets isDebug and tag. Later calls find the instance already made and
     * change nothing.
     */
    private static LogWrapper initInstance(boolean debug, String tag) {
        if (instance==null){
            synchronized (LogWrapper.class){
                if (instance==null){
                    instance=new LogWrapper();
                    isDebug=debug;
                    LogWrapper.tag=tag;
                }
            }
        }
        return instance;
    }
    public static void debug(String msg) {
        if (isDebug){
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        if (isDebug){
            Log.e(tag, msg);
        }
    }
}
