/*
 * Sends signed analytics events to the ocean-host URLs in UserEndpoints. Each report method fills
 * a map with the config's app and channel ids, the caller's values and a millisecond timestamp,
 * signs the map with config.mTGkey, then hands it to post. When post fails, it stores the encoded
 * params in PrefsStore under the callback tag. resendFailedReports runs after install, logout,
 * payment and role reports. It replays entries stored under the register, pay-log and role-info
 * URLs as GET requests, and deletes each entry once the server answers 200.
 */
package com.lanrenia.sdk.report;

import android.text.TextUtils;

import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.analy.data.model.BaseModel;
import com.lanrenia.sdk.analy.data.model.EmptyInfo;
import com.lanrenia.sdk.net.HttpCallback;
import com.lanrenia.sdk.net.HttpClient;
import com.lanrenia.sdk.net.ParamEncoder;
import com.lanrenia.sdk.util.AppLogger;
import com.lanrenia.sdk.util.PrefsStore;
import com.lanrenia.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

public class AnalyReporter {

    private static AnalyReporter instance = null;

    /**
     * The second null check inside the lock stops two first callers from each constructing an
     * instance.
     */
    public static AnalyReporter getInstance() {
        if (instance == null) {
            synchronized (AnalyReporter.class) {
                if (instance == null) {
                    instance = new AnalyReporter();
                }
            }
        }
        return instance;
    }

    private AnalyReporter() {
    }

    /**
     * The caller supplies login_type here. reportTrialLogin sends the same fields with it fixed to
     * "2" to a separate URL. Login, register and trial reports don't trigger a resend of stored
     * failures.
     */
    public void reportLogin(AnalyAgent.AnalyConfig config, String udid, String uid, String username, String loginType, String ip) {

        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("uid", uid);
        params.put("username", username);
        params.put("login_type", loginType);
        params.put("device", udid);
        params.put("channel", config.mChannelID);
        params.put("os", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        post(config, UserEndpoints.loginUrl, params);
    }

    public void reportActive(AnalyAgent.AnalyConfig config, String udid, String uid, String username, String activeType, String ip) {

        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("channel", config.mChannelID);
        params.put("uid", uid);
        params.put("username", username);
        params.put("active_type", activeType);
        // Activity reports send the device under "device_id", while the other reports use
        // "device".
        params.put("device_id", udid);
        params.put("os", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        post(config, UserEndpoints.activeUrl, params);
    }

    public void reportInstall(AnalyAgent.AnalyConfig config, String udid, String imei, String mac, String androidid, String ip) {

        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("channel", config.mChannelID);
        params.put("device", udid);
        params.put("os", "android");
        params.put("imei", imei);
        params.put("mac", mac);
        params.put("androidid", androidid);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        post(config, UserEndpoints.installUrl, params);

        // This replay runs whatever the outcome of the install post above.
        resendFailedReports(config);
    }

    public void reportLogout(AnalyAgent.AnalyConfig config, String udid, String uid, String username, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("channel", config.mChannelID);
        params.put("uid", uid);
        params.put("username", username);
        params.put("device", udid);
        // Logout reports carry no os field.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        post(config, UserEndpoints.logoutUrl, params);

        resendFailedReports(config);
    }

    public void reportRegister(AnalyAgent.AnalyConfig config, String udid, String uid, String username, String registerType, String area, String ip) {

        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("uid", uid);
        params.put("username", username);
        params.put("reg_type", registerType);
        params.put("area", area);
        params.put("device", udid);
        params.put("channel", config.mChannelID);
        params.put("os", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        post(config, UserEndpoints.registerUrl, params);
    }

    public void reportTrialLogin(AnalyAgent.AnalyConfig config, String udid, String uid, String username, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("uid", uid);
        params.put("username", username);
        params.put("login_type", "2");
        params.put("device", udid);
        params.put("channel", config.mChannelID);
        params.put("os", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        post(config, UserEndpoints.loginTrialUrl, params);
    }

    /**
     * @param mOrderId Order id
     * @param mPrice Total commodity price
     * @param bindZoneId login zone id
     * @param bindRoleId login role id
     */
    public void reportPayment(AnalyAgent.AnalyConfig config, String device, String uid, String username, String mOrderId,
                              String mProductName, String mPrice, String currencyCode,String bindRoleId,String bindZoneId,String ip) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("username", username);
        params.put("gid", config.mAppID);
        params.put("orderid", mOrderId);
        params.put("paymoney", mPrice);
        params.put("channel", config.mChannelID);
        params.put("device", device);

        params.put("cp_role_id", bindRoleId);
        params.put("product_id", mProductName);
        params.put("currency_code", currencyCode);

        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        // sid is added after signing, so the server receives it without signature coverage.
        params.put("sid", bindZoneId);

        post(config, UserEndpoints.payLogUrl, params);

        resendFailedReports(config);
    }

    /**
     * @param mUserName CPS:username
     * @param userLevel CPS:level
     * @param serverId CPS:sid
     */
    public void reportRoleInfo(AnalyAgent.AnalyConfig config, String uid, String mUserName, String serverId,
                               String roleID, String roleName, String userLevel, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("uid", uid);
        params.put("username", mUserName);
        params.put("sid", serverId);
        params.put("cp_role_id", roleID);
        params.put("level", userLevel);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));

        // the role field is added after signing, so it is not part of the signature
        params.put("role", ParamEncoder.encode(roleName));
        post(config, UserEndpoints.roleInfoUrl, params);

        resendFailedReports(config);
    }

    public void reportSdkVersion(AnalyAgent.AnalyConfig config, String deviceCode, int sdkCode, String sdkVersion, String ip) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", config.mAppID);
        params.put("channel", config.mChannelID);
        params.put("device_uuid", deviceCode);
        params.put("sdk_vercode", String.valueOf(sdkCode));
        params.put("sdk_vername", sdkVersion);
        // The cpssdk version fields are fixed strings and are signed together with the caller's
        // sdk code and name.
        params.put("cpssdk_vercode", "196");
        params.put("cpssdk_vername", "1.9.6");
        params.put("os", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, config.mTGkey));
        post(config, UserEndpoints.indexSdkUrl, params);
    }

    /**
     * 重发失败日志
     */
    public void resendFailedReports(final AnalyAgent.AnalyConfig config) {
        // Only these three URLs are checked. Entries stored under any other tag are never replayed
        // here. A missing key reads as "".
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put(UserEndpoints.registerUrl, PrefsStore.getStringWithDefault(config.mCxt, UserEndpoints.registerUrl, ""));
        keyMap.put(UserEndpoints.payLogUrl, PrefsStore.getStringWithDefault(config.mCxt, UserEndpoints.payLogUrl, ""));
        keyMap.put(UserEndpoints.roleInfoUrl, PrefsStore.getStringWithDefault(config.mCxt, UserEndpoints.roleInfoUrl, ""));
        for (final Map.Entry<String, String> entry : keyMap.entrySet()) {
            final String key = entry.getKey();
            String value = entry.getValue();
            if ( TextUtils.isEmpty(value) ){
                continue;
            }

            // The stored encoded params are appended straight onto the endpoint URL and sent as a
            // GET. The original time and sign are sent again, not regenerated.
            HttpClient.get(key + value, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object result) {
                    BaseModel baseModel = EmptyInfo.parse((String) result);
                    if (baseModel.getCode() == 200){
                        AppLogger.debug(key + " remedy success");
                        // The entry is removed only on code 200. Other codes, and transport
                        // failures handled below, leave it in place for the next resend, and a
                        // failed resend doesn't store anything new.
                        PrefsStore.removeKeys(config.mCxt, new String[]{key});
                    }else {
                        AppLogger.warn(baseModel.getMessage());
                    }
                }

                @Override
                public void onFailure(String tag, Throwable throwable) {
                    AppLogger.error(tag, throwable);
                }

                });
        }
    }

    public void post(final AnalyAgent.AnalyConfig config, final String url, final Map<String, String> params) {
        HttpClient.post(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object result) {
                BaseModel baseModel = EmptyInfo.parse((String) result);
                // Server replies never cause the params to be stored. 200 is logged as success,
                // -103 is logged at debug level, and any other code is warned together with the
                // URL.
                if (baseModel.getCode() == 200) {
                    AppLogger.debug(tag + " collection success");
                } else if (baseModel.getCode() == -103) {
                    AppLogger.debug(baseModel.getMessage());
                } else {
                    AppLogger.warn(url + "," + baseModel.getMessage());
                }
            }

            @Override
            public void onFailure(String tag, Throwable throwable) {
                AppLogger.error(tag, throwable);
                // resendFailedReports looks entries up by URL, so a stored failure is replayed
                // only if its tag equals one of the three URLs it checks.
                PrefsStore.putString(config.mCxt, tag, ParamEncoder.encodeParams(params));
            }
        });
    }

}
