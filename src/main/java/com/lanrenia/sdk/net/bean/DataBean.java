/*
 * Holds one text field, data, which this class returns unchanged.
 */
package com.lanrenia.sdk.net.bean;

/**
 * Response of /app/init: data is the encrypted switch JSON (StatusBean).
 */
public class DataBean {
    private String data;

    public String getData() {
        return data;
    }
}
