/*
 * Holds the coin balance, sent as a float.
 */
package com.lanrenia.sdk.net.bean;

/**
 * Response of /user/getHandCoin.
 */
public class MobileCoinBean {
    private float coin_money;//coin balance

    public float getCoin_money() {
        return coin_money;
    }
}
