/*
 * Static logger that prefixes each message with the caller's thread, file, line and method, which
 * it finds by walking the current stack. Warn, debug and info print only when their Android
 * priority is at least the level set by setLevel. Error always prints and attaches the throwable.
 * Level starts at 0, so every message prints until setLevel is called.
 */
package com.lanrenia.sdk.util;

import android.util.Log;

/**
 * 日志工具类 打印信息包含：行号,方法名
 */
public class AppLogger {
    /**
     * Public and mutable, so changing it retags all later output from every caller.
     */
    public static String tag = "Logger";// 日志TAG
    private static int level;

    public static void warn(Object msg) {
        String prelog = logPrefix();
        // Example: after setLevel(Log.INFO), which is 4, warn prints because 5 >= 4, while debug
        // is dropped because 3 < 4.
        if (Log.WARN >= level) {
            Log.w(tag, new StringBuilder(String.valueOf(prelog)).append(msg).toString());
        }
    }

    public static void debug(Object msg) {
        String prelog = logPrefix();
        if (Log.DEBUG >= level) {
            Log.d(tag, new StringBuilder(String.valueOf(prelog)).append(msg).toString());
        }
    }

    /**
     * Returns the first frame that is not native and not in Thread or AppLogger, which is the code
     * that called the logger. The format is like "main:Foo.java 42 bar". It returns an empty
     * string when no such frame exists.
     */
    private static String callerInfo() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        if (ste == null) {
            return "";
        }
        for (StackTraceElement s : ste) {
            if (s.isNativeMethod()) continue;
            if (s.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (s.getClassName().equals(AppLogger.class.getName())) {
                continue;
            }
            return new StringBuilder(String.valueOf(Thread.currentThread().getName())).append(":").append(s.getFileName()).append(" ").append(s.getLineNumber()).append(" ").append(s.getMethodName()).toString();
        }

        return "";
    }

    public static void error(Object msg, Throwable e) {
        String prelog = callerInfo();
        Log.e(tag, new StringBuilder(String.valueOf(prelog)).append("\n").append("Throwable:").append(msg).toString(), e);
    }

    public static void info(Object msg) {
        String prelog = logPrefix();
        if (Log.INFO >= level) {
            Log.i(tag, new StringBuilder(String.valueOf(prelog)).append(msg).toString());
        }
    }

    public static String getLevelName() {
        String name;
        switch (level) {
            case Log.VERBOSE:
                name = "VERBOSE";
                break;
            case Log.DEBUG:
                name = "DEBUG";
                break;
            case Log.INFO:
                name = "INFO";
                break;
            case Log.WARN:
                name = "WARN";
                break;
            case Log.ERROR:
                name = "ERROR";
                break;
            // 8 is above ERROR (6), so setLevel(8) silences warn, debug and info, but error still
            // prints.
            case 8:
                name = "NOTPRINT";
                break;
            default:
                name = "NULL";
        }
        return name;
    }

    public static void setLevel(int level) {
        AppLogger.level = level;
    }

    /**
     * The message is appended after "log:", so each entry spans two lines: caller info, then the
     * text.
     */
    private static String logPrefix() {
        StringBuilder sb = new StringBuilder();
        String caller = callerInfo();
        return sb.append(caller).append("\n").append("log:").toString();
    }
}
