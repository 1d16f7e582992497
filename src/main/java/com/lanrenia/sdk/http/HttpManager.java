/*
 * Sends GET requests through one shared OkHttpClient and builds signed URLs for them. createClient
 * must run once with a Context before either enqueue method, because both read the static client
 * directly. For signed calls, buildSignedUrl merges the common fields from buildParams with the
 * caller's map. It serialises the result to JSON with Gson, encrypts it with the stored app key,
 * passes the ciphertext through Md5Helper.encode, and sends it as the data query parameter.
 */
package com.lanrenia.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanrenia.sdk.config.ServerConfig;
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.util2.DeviceUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.crypto.CryptoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 单例HttpManager
 */
public class HttpManager {
    //全局属性
    private static volatile HttpManager instance;
    /**
     * Stays null until createClient runs, then is shared by every request this class sends.
     */
    private static OkHttpClient client;

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    private HttpManager() {
    }

    //单例模式
    public static HttpManager getInstance() {
        // Double-checked locking: the volatile field lets threads on the unlocked fast path see
        // the instance written inside the lock.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Common fields are read fresh from preferences and the session on each call. ts is the time
     * in whole seconds, so 12345678 ms gives "12345". uid and username are added only when user
     * info exists, while token is always put.
     */
    private Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", PrefsUtils.getString(context, "7477_appid", ""));
        params.put("version", "3124");
        params.put("ts", System.currentTimeMillis() / 1000 + "");
        params.put("device", PrefsUtils.getString(context, "DEVICE_IMEI", DeviceUtils.getDeviceUniqueId(context)));
        params.put("platform", "android");
        if (SessionManager.getInstance().getUserInfo() != null) {
            if (!TextUtils.isEmpty(SessionManager.getInstance().getUserInfo().getUid())) {
                params.put("uid", SessionManager.getInstance().getUserInfo().getUid());
            }

            // An empty username in the user info is replaced by the session account.
            if (TextUtils.isEmpty(SessionManager.getInstance().getUserInfo().getUsername())) {
                params.put("username", SessionManager.getInstance().getAccount());
            } else {
                params.put("username", SessionManager.getInstance().getUserInfo().getUsername());
            }
        }
        params.put("token", SessionManager.getInstance().getToken());
        return params;
    }

    /**
     * 获取OkHttpClient
     *
     * @return OkHttpClient对象
     */
    public static synchronized OkHttpClient createClient(Context context) {
        // Only the first call builds the client, so later calls get the same instance whatever
        // Context they pass, and the cache directory comes from the first Context.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // 设置日志拦截器
            builder.addInterceptor(new LoggingInterceptor());
            // 设置缓存
            File cacheFile = new File(context.getCacheDir().getAbsolutePath(), "http");
            // The cache is 1024 * 1024 * 10 = 10,485,760 bytes, under the http folder of the app
            // cache dir.
            Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
            builder.cache(cache);
            // 设置超时
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            String isOpenLog1 = CacheHelper.getString("IS_OPEN_LOG_1");
            String isOpenLog2 = CacheHelper.getString("IS_OPEN_LOG_2");
            if ("zsrun".equals(isOpenLog1) || "zsrun".equals(isOpenLog2)) {
            }
            // 错误重连
            builder.retryOnConnectionFailure(true);
            client = builder.build();
        }
        return client;

    }

    /**
     * 使用url加参数的方式 请求网络
     *
     * @param url      请求路径
     * @param callback 接口回调
     * @return void
     */
    public void enqueueWithParams(Context context, String url, Map<String, Object> params, Callback callback) {
        String signedUrl = buildSignedUrl(context, url, params);
        Request request = new Request.Builder()
                .url(signedUrl)
                .build();
        // OkHttp calls the callback asynchronously on its own thread, not on the caller's thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 使用url的方式 请求网络
     *
     * @param url      请求路径
     * @param callback 接口回调
     * @return void
     */
    public void enqueueUrl(String url, Callback callback) {
        // Unlike enqueueWithParams, no common fields or signing are added; the path is only
        // resolved through ServerConfig.url.
        Request request = new Request.Builder()
                .url(ServerConfig.url(url))
                .build();
        client.newCall(request).enqueue(callback);
    }

    private String getAppKey(Context context) {
        String appKey = PrefsUtils.getString(context, "7477_appkey", "");
        // The stored key must be at least 16 characters, or substring throws
        // StringIndexOutOfBoundsException; only its first 16 characters are used to encrypt.
        return appKey.substring(0, 16);
    }

    public String buildSignedUrl(Context context, String url, Map<String, Object> params) {
        Map<String, Object> commonParams = buildParams(context);
        // The caller's uid, token and username take the place of the session values, and putAll
        // makes every caller value win over the common ones.
        if (params.containsKey("uid")) {
            commonParams.remove("uid");
        }
        if (params.containsKey("token")) {
            commonParams.remove("token");
        }
        if (params.containsKey("username")) {
            commonParams.remove("username");
        }
        commonParams.putAll(params);

        String data = new Gson().toJson(commonParams);
        String aesResult = CryptoUtils.encrypt(getAppKey(context), data);
        aesResult = Md5Helper.encode(aesResult);
        // Only appid and the encoded data go in the query string; every other field travels inside
        // data.
        url = ServerConfig.url(url) + "?appid=" + PrefsUtils.getString(context, "7477_appid") + "&data=" + aesResult;
        LogUtils.logInfo("AES-->" + aesResult + "\n\nurl-->" + url);
        return url;
    }

}
