/*
 * Holds the code and message that a subclass's parse method fills in; until then they stay 0 and
 * null.
 */
package com.lanrenia.sdk.analy.data.model;

/**
 * Code and message of a statistics response.
 */
public class BaseModel {

    protected int code;
    protected String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
