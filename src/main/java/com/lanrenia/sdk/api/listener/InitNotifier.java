/*
 * Callback that reports whether SDK initialization succeeded or failed with an SDKException.
 */
package com.lanrenia.sdk.api.listener;

import com.lanrenia.sdk.api.SDKException;

/**
 * 初始化回调
 */
public interface InitNotifier {
    void onSuccess();

    void onFailed(SDKException e);
}
