/*
 * Sends one signed device install report to the h5 install URL. It takes gid, key and channel as
 * arguments instead of a config object. reportDevice builds and signs the params, then post sends
 * them and only logs the outcome. Unlike AnalyReporter, it stores nothing and never retries, so a
 * failed report is lost.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analy.data.model.BaseModel;
import com.lanrenia.sdk.analy.data.model.EmptyInfo;
import com.lanrenia.sdk.net.HttpCallback;
import com.lanrenia.sdk.net.HttpClient;
import com.lanrenia.sdk.util.AppLogger;
import com.lanrenia.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceReporter {

    private static DeviceReporter instance = null;

    /**
     * The second null check inside the lock stops two first callers from each constructing an
     * instance.
     */
    public static DeviceReporter getInstance() {
        if (instance == null) {
            synchronized (DeviceReporter.class) {
                if (instance == null) {
                    instance = new DeviceReporter();
                }
            }
        }
        return instance;
    }

    private DeviceReporter() {
    }

    public void reportDevice(String gid, String tgKey, String device, String channel,
                             String imei, String mac, String androidid, String oaid) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", gid);
        params.put("device", device);
        params.put("channel", channel);
        params.put("os", "android");
        params.put("imei", imei);
        params.put("mac", mac);
        params.put("androidid", androidid);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        //生成签名
        params.put("sign", SignUtil.sign(params, tgKey));
        // oaid is added after signing, so it is sent without signature coverage.
        params.put("oaid", oaid);
        post(InstallEndpoints.h5InstallUrl, params);
    }

    public void post(String url, Map<String, String> params) {
        HttpClient.post(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object result) {
                BaseModel baseModel = EmptyInfo.parse((String)result);
                if (baseModel.getCode() == 200) {
                    AppLogger.debug(tag + " collection success");
                } else if (baseModel.getCode() == -103) {
                    AppLogger.debug(baseModel.getMessage());
                } else {
                    AppLogger.warn(baseModel.getMessage());
                }
            }

            @Override
            public void onFailure(String tag, Throwable throwable) {
                // A failure is only logged, with no persistence or retry.
                AppLogger.error(tag, throwable);
            }
        });
    }

}
