/*
 * Gathers device identifiers with fallbacks; each getter catches its failures and returns ""
 * rather than throwing, so callers can chain them. getDeviceUniqueId tries the IMEI, then the
 * telephony device id, then an MD5 fingerprint built from all the other identifiers. getAndroidId
 * falls back from the secure setting to the device id and then to the Build-derived pseudo id.
 */
package com.lanrenia.sdk.util2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {

    /**
     * 获取Android Device ID
     *
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The pseudo id always has at least its "35" prefix, so after both fallbacks the result is
        // never empty.
        if (TextUtils.isEmpty(androidId)) {
            androidId = getDeviceId(context);
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = getPseudoDeviceId();
        }
        return androidId;
    }

    /**
     * 根据设备信息生成大写的MD5指纹
     */
    @SuppressLint("DefaultLocale")
    public static String getDeviceFingerprint(Context context) {
        // Changing the concatenation order changes the hash. getAndroidId may itself repeat the
        // device id or the pseudo id inside the string.
        StringBuffer sb = new StringBuffer();
        sb.append(getDeviceId(context));
        sb.append(getPseudoDeviceId());
        sb.append(getAndroidId(context));
        sb.append(getWifiMac(context));
        sb.append(getBluetoothMac());
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(sb.toString().getBytes(), 0,sb.toString().length());
        byte[] md5Bytes = messageDigest.digest();
        String uniqueId = new String();
        // Each byte becomes two hex digits, with a leading zero for values up to 0xF. For example,
        // byte 0x0A gives b = 10 and so "0a". The 16 MD5 bytes yield 32 characters, which are then
        // uppercased.
        for (int i = 0; i < md5Bytes.length; i++) {
            int b = (0xFF & md5Bytes[i]);
            if (b <= 0xF)
                uniqueId += "0";
            uniqueId += Integer.toHexString(b);
        }
        return uniqueId.toUpperCase();
    }

    /**
     * 获取蓝牙MAC地址
     */
    @SuppressLint("HardwareIds")
    public static String getBluetoothMac() {
        String bluetoothMac = "";
        BluetoothAdapter mBluetoothAdapter = null;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the resulting
            // NullPointerException is caught and gives "".
            bluetoothMac = mBluetoothAdapter.getAddress();
        } catch (NullPointerException e) {
            e.printStackTrace();
            bluetoothMac = "";
        }
        return bluetoothMac;
    }

    /**
     * 获取wifi mac地址
     */
    @SuppressLint("HardwareIds")
    public static String getWifiMac(Context context) {
        String mac = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
            mac = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            mac = "";
        }
        return mac;
    }

    /**
     * 获取设备IMEI号
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int apiLevel = Build.VERSION.SDK_INT;
            // Above N_MR1 the newer getImei call is used; older levels read getDeviceId. Any
            // exception, such as a missing permission, yields "", and a null IMEI is also turned
            // into "".
            if (apiLevel > Build.VERSION_CODES.N_MR1) {
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei == null ? "" : imei;
    }

    /**
     * 获取设备MEID
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager telephonyManager = null;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = telephonyManager.getDeviceId();
            deviceId = deviceId == null ? "" : deviceId.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 获取设备唯一的id
     */
    public static String getDeviceUniqueId(Context context) {
        String result = "";
        result = getImei(context);
        // Each step runs only if the previous one returned empty. The fingerprint is always a
        // 32-character hex string, so the final result is never empty.
        if (TextUtils.isEmpty(result)) {
            result = getDeviceId(context);
        }
        if (TextUtils.isEmpty(result)) {
            result = getDeviceFingerprint(context);
        }
        return result;
    }

    /**
     * 由 Build 各字段长度的个位数拼成的伪设备ID
     */
    public static String getPseudoDeviceId() {
        // A fixed "35" prefix followed by thirteen digits, each the last digit of a Build field's
        // length, for 15 digits in all. For example, a BRAND of "google" (length 6) contributes 6.
        // The same device and build always give the same id.
        String id = "";
        id += 35;
        id += Build.BOARD.length() % 10 + "" + Build.BRAND.length() % 10;
        id += Build.CPU_ABI.length() % 10 + "" + Build.DEVICE.length() % 10;
        id += Build.DISPLAY.length() % 10 + "" + Build.HOST.length() % 10;
        id += Build.ID.length() % 10 + "" + Build.MANUFACTURER.length() % 10;
        id += Build.MODEL.length() % 10 + "" + Build.PRODUCT.length() % 10;
        id += Build.TAGS.length() % 10 + "" + Build.TYPE.length() % 10;
        id += Build.USER.length() % 10;
        return id;
    }
}
