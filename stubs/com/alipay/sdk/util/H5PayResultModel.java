/*
 * Stand-in for the Alipay SDK's H5PayResultModel (billing service); not the real SDK.
 * A test builds one with its setters and hands it to PayTask.nextInterceptResult.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private String resultCode = "";
    private String returnUrl = "";

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
