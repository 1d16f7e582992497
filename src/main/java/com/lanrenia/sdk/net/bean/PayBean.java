/*
 * Holds the server order id and the channel payload text needed to start a payment.
 */
package com.lanrenia.sdk.net.bean;

/**
 * Response of /pay/beginpay_android. orderinfo is what the pay channel needs, always as text.
 */
public class PayBean {
    private String order_id;
    private String orderinfo;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrderinfo() {
        return orderinfo;
    }
}
