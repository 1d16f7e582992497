/*
 * Abstract unchecked base for SDK errors; each subclass supplies the code and message that the
 * listeners' onFailed methods receive.
 */
package com.lanrenia.sdk.api;

/**
 * SDK错误的基类。Unchecked, so it can be thrown without a throws clause.
 */
public abstract class SDKException extends RuntimeException {

    public SDKException(String message) {
        super(message);
    }

    public abstract String getErrorCode();

    public abstract String getErrorMsg();
}
