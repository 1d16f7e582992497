/*
 * Stand-in for the Alipay SDK's PayTask (billing service); not the real SDK. Nothing is paid here.
 * payV2 answers resultStatus "4000" (order payment failed) and payInterceptorWithUrl intercepts no URL.
 * Test hooks (a test's own call only; each is used by the next call and then cleared):
 *   PayTask.nextResultStatus = "9000";  // next payV2 answers this status ("9000" paid, "6001" user cancel, ...)
 *   PayTask.nextInterceptResult = model; // next payInterceptorWithUrl intercepts its URL and calls back with it
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";

    public static volatile String nextResultStatus;
    public static volatile H5PayResultModel nextInterceptResult;

    private final Activity activity;

    /**
     * The activity is kept but never used in this stub; the real PayTask needs it to open Alipay.
     */
    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once, unlike the real payV2, which blocks until the Alipay payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus;
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            result.put("resultStatus", "4000");
            result.put("memo", "Alipay is not available here (stand-in); order not paid");
        } else {
            result.put("resultStatus", status);
            result.put("memo", "status set by test");
        }
        result.put("result", "");
        Log.i(TAG, "payV2(" + orderInfo + ", " + showLoading + ") -> " + result);
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        H5PayResultModel model = nextInterceptResult;
        nextInterceptResult = null;
        Log.i(TAG, "payInterceptorWithUrl(" + url + ", " + showLoading + ") -> " + (model != null));
        if (model == null) {
            return false;
        }
        callback.onPayResult(model);
        return true;
    }
}
