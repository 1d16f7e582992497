/*
 * One coin package for sale: the amount as an int, a display name and a product_id; Serializable,
 * so CacheHelper can persist it.
 */
package com.lanrenia.sdk.net.bean;

import java.io.Serializable;

/**
 * A coin package on sale (/HandCoin/listInfo).
 */
public class CoinBean implements Serializable {
    private int money;
    private String name;
    private String product_id;

    public int getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getProduct_id() {
        return product_id;
    }
}
