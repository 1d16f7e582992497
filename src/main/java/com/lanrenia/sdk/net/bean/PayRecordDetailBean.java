/*
 * Holds one pay record as four strings and a success flag, each with a plain getter and setter and
 * no checks or conversion; being Serializable, a record can be passed whole through Java
 * serialization.
 */
package com.lanrenia.sdk.net.bean;

import java.io.Serializable;

public class PayRecordDetailBean implements Serializable {
    private String pay_money;//充值金额
    private String pay_time;//充值时间
    private String payname;//充值方式
    private String payType;//充值类型
    /**
     * Exposed through isPaySuccess and setPaySuccess, so JavaBeans-style tools see the property as
     * paySuccess.
     */
    private boolean isPaySuccess;//是否充值成功

    public String getPayType() {
        return payType;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getPayname() {
        return payname;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        isPaySuccess = paySuccess;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }
}
