/*
 * Performs a blocking GET with HttpURLConnection, so it must not run on the main thread;
 * AsyncHttpGet calls it from a worker. Query parameters are URL-encoded and appended to the
 * ServerConfig URL. Whether the request succeeds or fails, the outcome is posted to the main
 * looper, so callbacks always run on the main thread. The connection is closed in finally on every
 * path.
 */
package com.lanrenia.sdk.http.legacy;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.config.ServerConfig;
import com.lanrenia.sdk.util2.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 一个很基础的网络请求工具类
 */

public class HttpUrlConnectionClient {
    /**
     * doGet
     *
     * @param urlStr   url请求地址
     * @param params   get请求参数
     * @param callBack http回调
     */
    public static void doGet(final String urlStr, Map<String, String> params, final HttpCallback callBack) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Pairs follow the map's iteration order and only values are encoded, so {a:"x y"}
            // gives "a=x+y". An empty map leaves the URL ending in "?", and a null value throws
            // inside the try, which routes it to onError.
            for (String key : params.keySet()) {
                if (i > 0) sb.append("&");
                sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                i++;
            }
            String url = ServerConfig.url(urlStr) + "?" + sb.toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 10 s and the read timeout is 5 s.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            int responseStatus = conn.getResponseCode();  //获取返回码
            // Only 200 is treated as success; any other status, such as 204, becomes a
            // NetworkErrorException and goes to onError.
            if (responseStatus == HttpURLConnection.HTTP_OK) {
                String responseBody = HttpUrlConnectionClient.readStream(conn.getInputStream());
                // The body is passed as a String; a failed read goes to onError.
                notifySuccess(urlStr, responseBody, callBack);
            } else {
                throw new NetworkErrorException("response status is " + responseStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(urlStr, e, callBack);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * readStream
     *
     * @param is 输入流
     * @return String
     */
    public static String readStream(InputStream is) throws IOException {
        // Bytes are decoded with the platform default charset. On a read error it logs and throws
        // the error on, leaving the stream open.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Only the len bytes actually read are copied from each 1024-byte chunk.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            return new String(baos.toByteArray());
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
            throw e;
        }
    }

    /**
     * 因为是在子线程中进行网络请求，所以在成功失败需要切换到主线程中来
     *
     * @param url
     * @param t
     * @param callBack
     */
    public static void notifyError(final String url, final Throwable t, final HttpCallback callBack) {
        // A new main-thread Handler is made per call, so the callback runs later on the main
        // thread; a null callBack would fail there, not in the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(url, t);
            }
        });

    }

    public static void notifySuccess(final String url, final Object result, final HttpCallback callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(url, result);
            }
        });
    }


}
