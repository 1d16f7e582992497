/*
 * Resolves the distribution channel name through three lookups: a static in-memory value, then a
 * SharedPreferences copy tied to the app's version code, then a marker entry inside the APK under
 * META-INF. A channel found in the APK is saved with the current version code. After an app update
 * the saved copy is ignored and the APK is scanned again.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {


	/**
	 * Process-wide cache; once it is non-empty, later calls never touch preferences or the APK.
	 */
	private static String channel;


	/**
	 * 从 apk 中获取渠道名
	 *
	 * @param context       上下文
	 * @param channelPrefix 渠道名前缀
	 * @return 渠道名
	 */
	private static String readChannelFromApk(Context context, String channelPrefix) {
		// 从apk包中获取
		String sourceDir = context.getApplicationInfo().sourceDir;
		// 默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelPrefix;
		String matchedEntryName = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(key)) {
					matchedEntryName = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Everything after the first underscore is the channel. "META-INF/yxchannel_abc_1" splits
		// with first part "META-INF/yxchannel", so the substring yields "abc_1". No match, no
		// underscore, or a bare trailing underscore leaves fewer than two parts and gives "".
		String[] split = matchedEntryName.split("_");
		if (split != null && split.length >= 2) {
			return matchedEntryName.substring(split[0].length() + 1);
		}

		return "";
	}


	private static void saveChannel(Context context, String channel) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("yxchannel", channel);
		edit.putInt("yxchannel_version", getVersionCode(context));
		edit.commit();
	}

	public static String getChannelOrDefault(Context context, String defaultValue) {
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}

		channel = readSavedChannel(context);
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}

		channel = readChannelFromApk(context, "yxchannel");
		if (!TextUtils.isEmpty(channel)) {
			saveChannel(context, channel);
			return channel;
		}

		// The default is not cached, so every call made while no channel exists rescans the APK.
		return defaultValue;
	}

	private static int getVersionCode(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;

		}

	}

	/**
	 * 读取已保存的对于此版本的 channel
	 */
	private static String readSavedChannel(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int versionCode = getVersionCode(context);
		// -1 from getVersionCode means the version is unknown, so no saved value is used.
		if (versionCode == -1) {
			return "";
		}
		int savedVersionCode = sp.getInt("yxchannel_version", -1);
		if (savedVersionCode == -1 || versionCode != savedVersionCode) {
			return "";
		} else {
			return sp.getString("yxchannel", "");
		}
	}

	public static String getChannel(Context context) {
		return getChannelOrDefault(context, "default");

	}

}
