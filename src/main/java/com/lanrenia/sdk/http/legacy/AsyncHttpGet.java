/*
 * Runs HttpUrlConnectionClient.doGet on a new thread for each call, so the blocking request stays
 * off the caller's thread. Results still reach the callback on the main thread.
 */
package com.lanrenia.sdk.http.legacy;

import java.util.Map;

public class AsyncHttpGet {
    /**
     * 异步的Get请求
     *
     * @param urlStr
     * @param params
     * @param callBack
     */
    public static void getAsync(final String urlStr, final Map<String, String> params, final HttpCallback callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUrlConnectionClient.doGet(urlStr, params, callBack);
            }
        }).start();
    }
}
