/*
 * Receives each HttpClient result on a worker thread, so UI work must be moved to the main thread.
 */
package com.lanrenia.sdk.net;

/**
 * Result of an HttpClient request. tag is the url the request was made with.
 */
public interface HttpCallback {

    /**
     * @param result the response body as a String
     */
    void onSuccess(String tag, Object result);

    void onFailure(String tag, Throwable t);
}
