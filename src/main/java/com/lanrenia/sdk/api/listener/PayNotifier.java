/*
 * Payment callback; every outcome carries the game's cpOrderID, and success also gives
 * extrasParams and spOrderID.
 */
package com.lanrenia.sdk.api.listener;

/**
 * 支付回调
 */
public interface PayNotifier {
    void onSuccess(String cpOrderID, String extrasParams, String spOrderID);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String errorCode, String errorMsg);
}
