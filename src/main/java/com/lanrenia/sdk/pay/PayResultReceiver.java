/*
 * Turns the web-payment result broadcast into a PayCallback call; startWebPay supplies the
 * callback. WAP_PAY_RESULT 0 means success and 1 means failure. Any other value, including -1 when
 * the extra is missing, means cancel. Nothing happens while the callback is null.
 */
package com.lanrenia.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrenia.sdk.util2.LogUtils;

/**
 * 支付结果广播接收器
 *
 */
public class PayResultReceiver extends BroadcastReceiver {
    private PayManager.PayCallback callback;
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logDebug("onReceive");
        if ("com.lanrenia.pay.action".equals(intent.getAction())) {
            int resultCode = intent.getIntExtra("WAP_PAY_RESULT", -1);
            if (callback != null) {
                if (resultCode == 0) {
                    callback.onSuccess("");
                } else if (1 == resultCode) {
                    callback.onFailure("");
                } else {
                    callback.onCancel("");

                }

            }
        }
    }

    public void setCallback(PayManager.PayCallback callback) {
        this.callback = callback;
    }
}
