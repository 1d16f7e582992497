/*
 * Sends user events (logout, role, device info, login, payment, version) to server endpoints as
 * form parameters. Each report method fills a fresh HashMap with its fields and a millisecond time
 * value. It then adds a sign computed by SignUtil over the map so far with the game key, and hands
 * the map to sendEvent. sendEvent posts it through HttpClient and only logs the outcome. The game
 * key itself is never put into the map; it only feeds the signature. Callers reach the methods
 * through the single instance that getInstance returns.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analy.data.model.BaseModel;
import com.lanrenia.sdk.analy.data.model.EmptyInfo;
import com.lanrenia.sdk.net.HttpCallback;
import com.lanrenia.sdk.net.HttpClient;
import com.lanrenia.sdk.net.ParamEncoder;
import com.lanrenia.sdk.util.AppLogger;
import com.lanrenia.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户事件上报
 *
 */
public class EventReporter {
    /**
     * Created lazily by getInstance; nothing else in this class assigns it.
     */
    private static EventReporter instance;

    private EventReporter() {

    }
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                // The second null check inside the lock stops a thread that waited for the lock
                // from replacing the instance another thread has just created.
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }
    /**
     * Builds a signed report from the user fields. The time value is added before signing, so it
     * is covered by sign too.
     */
    public /**
     * 用户登出调用
     * @param gid
     * @param gameKey
     * @param deviceId
     * @param channelId
     * @param userId
     * @param username
     */
    void reportLogout(String gid, String gameKey, String deviceId,
                     String channelId, String userId, String username) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("gid",gid);
        params.put("uid",userId);
        // The username goes out under the key cuid, the same key the login, role and payment
        // reports use for it.
        params.put("cuid",username);

        params.put("device",deviceId);
        params.put("channel",channelId);

        params.put("time",System.currentTimeMillis()+"");
        params.put("sign", SignUtil.sign(params,gameKey));

        sendEvent(ApiUrls.logoutUrl,params);
    }

    /** 上报游戏角色信息
     * @param gid
     * @param gameKey
     * @param userId
     * @param username
     * @param serverId
     * @param serverName
     * @param level
     */
    public void reportRole(String gid,String gameKey,String userId,String username,
                    String serverId,String serverName,String level) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("gid",gid);
        params.put("uid",userId);
        params.put("cuid",username);

        params.put("sid",serverId);
        params.put("level",level);
        params.put("time",System.currentTimeMillis()+"");
        params.put("sign", SignUtil.sign(params,gameKey));

        // serverName is encoded and added after sign is computed, so the role field is not among
        // the signed values. Moving this line above the sign line would change the signature the
        // server receives. Note it is sent under the key role.
        params.put("role", ParamEncoder.encode(serverName));

        sendEvent(ApiUrls.roleInfoUrl,params);
    }

    /**
     * 设备信息上报
     * @param gid
     * @param gameKey
     * @param deviceId
     * @param channelId
     * @param imei
     * @param mac
     * @param androidId
     */
    public void reportDeviceInfo(String gid,String gameKey,String deviceId,
                                 String channelId,String imei,String mac,String androidId) {
        Map<String,String> params = new HashMap<String,String>();
        // This report carries no uid or cuid, only device identifiers. The fixed os value is put
        // before signing, so it is signed like the caller's fields.
        params.put("gid",gid);

        params.put("device",deviceId);
        params.put("channel",channelId);

        params.put("os","android");
        params.put("imei",imei);
        params.put("mac",mac);
        params.put("androidid",androidId);

        params.put("time",System.currentTimeMillis()+"");
        params.put("sign", SignUtil.sign(params,gameKey));

        sendEvent(ApiUrls.installUrl,params);
    }
    /**
     * 上报登录信息
     * @param gid
     * @param gameKey
     * @param deviceId
     * @param channelId
     * @param userId
     * @param userName
     */
    public void reportLogin(String gid, String gameKey, String deviceId,
                             String channelId, String userId, String userName) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("gid",gid);
        params.put("uid",userId);
        params.put("cuid",userName);

        params.put("device",deviceId);
        params.put("channel",channelId);
        params.put("os","android");

        params.put("time",System.currentTimeMillis()+"");
        params.put("sign", SignUtil.sign(params,gameKey));

        sendEvent(ApiUrls.loginUrl,params);
    }

    /**
     * 玩家支付成功上报
     * @param gid
     * @param gameKey
     * @param deviceId
     * @param channelId
     * @param userId
     * @param username
     * @param orderId
     * @param payMoney
     */
    public void reportPayment(String gid, String gameKey, String deviceId,
                              String channelId, String userId, String username,
                              String orderId, String payMoney) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("gid",gid);
        params.put("uid",userId);
        params.put("cuid",username);

        // orderId and payMoney are passed on as the caller's strings; no format or range check is
        // made here.
        params.put("orderid",orderId);
        params.put("paymoney",payMoney);
        params.put("channel",channelId);
        params.put("device",deviceId);

        params.put("time",System.currentTimeMillis()+"");
        params.put("sign", SignUtil.sign(params,gameKey));

        sendEvent(ApiUrls.payLogUrl,params);
    }

    /**
     * 版本号上报
     * @param gid
     * @param gameKey
     * @param deviceId
     * @param channelId
     * @param versionCode
     * @param versionName
     */
    public void reportVersion(String gid, String gameKey, String deviceId,
                              String channelId, int versionCode, String versionName) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("gid",gid);

        params.put("device",deviceId);
        params.put("channel",channelId);

        // versionCode is turned into its decimal text because every map value must be a String.
        // For example, 12 becomes "12".
        params.put("versionCode",versionCode+"");
        params.put("versionName",versionName);
        // cpsCode and cpsName are fixed strings, sent and signed the same whatever the caller
        // passes.
        params.put("cpsCode","196");
        params.put("cpsName", "1.9.6");

        params.put("os","android");

        params.put("time",System.currentTimeMillis()+"");
        params.put("sign", SignUtil.sign(params,gameKey));

        sendEvent(ApiUrls.sdkIndexUrl,params);
    }

    /**
     * Posts without waiting for the reply. The result arrives only through the callback, and
     * nothing is returned to the report methods or retried.
     */
    public void sendEvent(String url,Map<String,String> data) {
        HttpClient.post(url, data, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                // The response object is cast to String and parsed. Code 200 logs success with the
                // url, -103 logs the server message at info level, and any other code logs the
                // message as an error with no exception attached.
                BaseModel info = EmptyInfo.parse((String) obj);
                if (info.getCode() == 200) {
                    AppLogger.info(url + " collection success");
                } else if (info.getCode() == -103) {
                    AppLogger.info(info.getMessage());
                } else {
                    AppLogger.error(info.getMessage(), null);
                }
            }

            @Override
            public void onFailure(String url, Throwable e) {
                // Transport failures log the url together with the thrown error.
                AppLogger.error(url, e);
            }
        });
    }
}
