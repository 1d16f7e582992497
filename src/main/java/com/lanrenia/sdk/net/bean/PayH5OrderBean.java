/*
 * Mutable record of one web-paid order still to be reported: uid, username, order id, amount as
 * text and an attempt count. Plain setters let it be filled field by field from a stored row.
 */
package com.lanrenia.sdk.net.bean;

/**
 * A web-paid order waiting to be reported to pay_log_fix (a row of the local T_ORDER table).
 */
public class PayH5OrderBean {
    private String uid;
    private String username;
    private String orderId;
    private String payMoney;
    private int times;//attempts

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public int getTimes() {
        return times;
    }

    /**
     * A new object starts at 0 attempts, so set the stored count when the object is built from a
     * row.
     */
    public void setTimes(int times) {
        this.times = times;
    }
}
