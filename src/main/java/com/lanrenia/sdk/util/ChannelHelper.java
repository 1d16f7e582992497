/*
 * Resolves a channel string in three stages: a static in-memory cache, a value saved in
 * SharedPreferences for the current versionCode, then a META-INF entry inside the installed APK. A
 * value found in the APK is saved with the current versionCode, so after an app update the APK is
 * scanned again. When every stage finds nothing, the caller's default is returned but not cached,
 * so later calls repeat the whole lookup.
 */
package com.lanrenia.sdk.util;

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

public class ChannelHelper {
    private static String channelCache;
    public static String getChannel(Context context, String defaultChannel){
        if (!TextUtils.isEmpty(channelCache)){
            return channelCache;
        }
        // The cache field is overwritten with an empty string when nothing is saved, which is
        // harmless because the next stage reassigns it.
        channelCache = readSavedChannel(context);
        if (!TextUtils.isEmpty(channelCache)){
            return channelCache;
        }
        channelCache = readChannelFromApk(context, "yxchannel");
        if (!TextUtils.isEmpty(channelCache)){
            saveChannel(context, channelCache);
            return channelCache;
        }
        return defaultChannel;
    }

    // Looks for a META-INF entry named "<channelKey>_<channel>" inside the installed APK
    private static String readChannelFromApk(Context context, String channelKey) {
        String channel = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String entryPrefix = "META-INF/"+channelKey;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()){
                String entryName = entries.nextElement().getName();
                // Entries are scanned in zip order and the first name with the prefix wins; any
                // later matches are ignored.
                if (entryName.startsWith(entryPrefix)){
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if ( null != zipFile){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: entry "META-INF/yxchannel_abc_1" gives split[0] of length 18, so substring(19)
        // returns "abc_1" and keeps later underscores. A name without an underscore, or no match
        // (channel ""), gives one piece and returns "".
        String []split = channel.split("_");
        if (null!=split && split.length>=2){
            return channel.substring(split[0].length()+1);
        }
        return "";
    }

    /**
     * commit writes synchronously. The versionCode is stored beside the channel so that
     * readSavedChannel can reject the value after the app version changes.
     */
    private static void saveChannel(Context context, String channel){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("yxchannel", channel);
        int versionCode = getVersionCode(context);
        edit.putInt("yxchannel_version", versionCode);
        edit.commit();
    }

    // The saved channel is only valid for the app version it was saved with
    private static String readSavedChannel(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        if (versionCode == -1){
            return "";
        }
        int savedVersion = sharedPreferences.getInt("yxchannel_version", -1);
        // Example: saved version 12 with current version 13 returns "", which sends getChannel on
        // to rescan the APK.
        if (savedVersion==-1 || versionCode != savedVersion){
            return "";
        }
        return sharedPreferences.getString("yxchannel", "");
    }
    /**
     * Returns -1 when the package lookup fails, which readSavedChannel treats as having no saved
     * value.
     */
    private static int getVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
