/*
 * Callback that reports whether logout succeeded or failed with an SDKException.
 */
package com.lanrenia.sdk.api.listener;

import com.lanrenia.sdk.api.SDKException;

/**
 * 注销回调
 */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(SDKException e);
}
