package com.lanrenia.sdk.http.legacy;

/**
 * http请求回调
 */
public interface HttpCallback {
    /**
     * 请求成功
     *
     * @param url
     * @param result 请求结果
     */
    void onSuccess(String url, Object result);

    /**
     * 请求失败
     *
     * @param url
     * @param t
     */
    void onError(String url, Throwable t);
}
