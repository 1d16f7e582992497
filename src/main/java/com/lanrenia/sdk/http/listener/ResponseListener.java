/*
 * A listener that receives either a typed result or an error message.
 */
package com.lanrenia.sdk.http.listener;

public interface ResponseListener<T> {
    void onSuccess(T data);
    void onError(String msg);
}
