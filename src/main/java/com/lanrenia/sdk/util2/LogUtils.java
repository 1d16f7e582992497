/*
 * Static logging gate. Nothing is written until initFromConfig runs with logging enabled, and only
 * the first call sets the tag and the switch.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.util.Log;

import com.lanrenia.sdk.data.CacheHelper;

/**
 * Log日志管理
 *
 */
public class LogUtils {
	/**
	 * 日志输出时的TAG
	 */
	private static String tag = "LogUtils";
	/**
	 * 日志开关
	 */
	private static boolean enabled = false;
	/**
	 * 单例模式
	 */
	private static volatile LogUtils instance;

	/**
	 * 两项配置都为 zsrun 时强制打开日志，否则使用传入的开关
	 */
	public static void initFromConfig(boolean enabled, Context mContext, String tag) {
		String line1 = CacheHelper.getString("IS_OPEN_LOG_1");
		String line2 = CacheHelper.getString("IS_OPEN_LOG_2");
		// The two cached values can only turn logging on, never off.
		boolean realEnabled = enabled;
		if ("zsrun".equals(line1) && "zsrun".equals(line2)) {
			realEnabled = true;
		}
		getInstance(realEnabled, tag);
	}
	/**
	 * 输出debug级别的信息
	 *
	 * @param msg 日志信息
	 */
	public static void logDebug(String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void logError(String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}
	public static void logInfo(String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}
	/**
	 * 获取LogUtil实例，单例模式
	 *
	 * @param enable 是否打开日志
	 */
	private static LogUtils getInstance(boolean enable, String tag) {
		// enabled and tag are assigned only when the instance is first built, so later
		// initFromConfig calls change nothing.
		if (instance == null) {
			synchronized (LogUtils.class) {
				if (instance == null) {
					instance = new LogUtils();
					enabled = enable;
					LogUtils.tag = tag;
				}
			}
		}
		return instance;
	}
}
