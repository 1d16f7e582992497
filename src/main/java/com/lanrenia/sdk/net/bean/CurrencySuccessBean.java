/*
 * Carries only the orderId the server returns for this payment.
 */
package com.lanrenia.sdk.net.bean;

/**
 * Response of /pay/payPlatformGame.
 */
public class CurrencySuccessBean {
    public String orderId;
}
