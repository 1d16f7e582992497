/*
 * Callback for the exit flow: exit confirmed, cancelled, or failed with an SDKException.
 */
package com.lanrenia.sdk.api.listener;

import com.lanrenia.sdk.api.SDKException;

/**
 * 退出回调
 */
public interface ExitNotifier {
    void onSuccess();

    void onCancel();

    void onFailed(SDKException e);
}
