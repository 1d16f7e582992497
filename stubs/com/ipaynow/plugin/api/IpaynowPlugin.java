/*
 * Stand-in for the ipaynow payment plug-in's IpaynowPlugin (billing service); not the real plug-in.
 * Nothing is paid here: pay(preSign) answers the receiver at once with respCode "01" (payment failed).
 * Test hook (a test's own call only; used by the next pay and then cleared):
 *   IpaynowPlugin.nextRespCode = "00";  // next pay answers this respCode ("00" paid, "02" cancelled, "03" unknown)
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    private static final String TAG = "IpaynowPlugin";
    private static final IpaynowPlugin instance = new IpaynowPlugin();

    public static volatile String nextRespCode;

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /**
     * The context is ignored in this stub; the real init sets the plug-in up with it.
     */
    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSign) {
        String code = nextRespCode;
        nextRespCode = null;
        ResponseParams params = new ResponseParams();
        if (code == null) {
            params.respCode = "01";
            params.errorCode = "NOT_AVAILABLE";
            params.respMsg = "ipaynow is not available here (stand-in); not paid";
        } else {
            params.respCode = code;
            params.errorCode = "";
            params.respMsg = "respCode set by test";
        }
        Log.i(TAG, "pay(" + preSign + ") -> respCode=" + params.respCode + ", errorCode=" + params.errorCode + ", respMsg=" + params.respMsg);
        if (receiver != null) {
            // The receiver is called synchronously inside pay, while the real plug-in answers only
            // after its payment screen closes.
            receiver.onIpaynowTransResult(params);
        }
    }
}
