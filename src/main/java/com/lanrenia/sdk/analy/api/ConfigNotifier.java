/*
 * Callback interface that receives a status code and a message once configuration finishes.
 */
package com.lanrenia.sdk.analy.api;

/**
 * Told when AnalyAgent.startWithConfigure has finished.
 */
public interface ConfigNotifier {

    void onFinish(int status, String msg);
}
