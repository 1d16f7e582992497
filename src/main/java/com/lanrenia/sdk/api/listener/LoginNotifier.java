/*
 * Callback for login: success delivers a LoginResult, the user may cancel, and failure carries an
 * SDKException.
 */
package com.lanrenia.sdk.api.listener;

import com.lanrenia.sdk.api.SDKException;
import com.lanrenia.sdk.api.bean.LoginResult;

/**
 * 登录回调
 */
public interface LoginNotifier {
    void onSuccess(LoginResult result);

    void onCancel();

    void onFailed(SDKException e);
}
