/*
 * Static device facts for statistics: ids come from DeviceUtils, the rest from Build and the
 * resource configuration.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.lanrenia.sdk.http.Md5Helper;
import com.lanrenia.sdk.util2.DeviceUtils;

/**
 * Device facts for the statistics reports.
 */
public class DeviceInfoHelper {

    /**
     * md5 of the Android id, so it stays the same across runs of the app on one device.
     */
    public static String getDeviceUuid(Context context) {
        return Md5Helper.md5(DeviceUtils.getAndroidId(context));
    }

    public static String getImei(Context context) {
        return DeviceUtils.getImei(context);
    }

    public static String getMac(Context context) {
        String mac = DeviceUtils.getWifiMac(context);
        // A missing MAC becomes "", so callers can put it into reports without a null check.
        return mac == null ? "" : mac;
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String getOsVersionName() {
        // Version text such as "9"; getOsVersionCode gives the API level number instead.
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout; large and xlarge both count, normal and small do
        // not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isEmulator(Context context) {
        // True as soon as one build field matches an emulator marker, such as a "generic"
        // fingerprint or "goldfish" or "ranchu" hardware; a real device with such values counts
        // too.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
