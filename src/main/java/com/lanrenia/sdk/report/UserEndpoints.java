/*
 * Holds the ocean-host URLs that AnalyReporter posts to, fixed when the interface first
 * initialises. registerUrl, payLogUrl and roleInfoUrl also serve as PrefsStore keys for failed
 * reports.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.config.ServerConfig;

public interface UserEndpoints {

    /**
     * It must stay above every field built from it, because interface fields initialise in textual
     * order.
     */
    String oceanBaseUrl = ServerConfig.getOceanBaseUrl();

    String installUrl = buildInstallUrl();
    private static String buildInstallUrl() {
        new StringBuilder(oceanBaseUrl).append("testapi").toString();
        return new StringBuilder(oceanBaseUrl).append("user/install").toString();
    }

    /**
     * Changing this string, or testMode between runs, means failures stored under the old value
     * are no longer found by resendFailedReports.
     */
    String registerUrl = new StringBuilder(oceanBaseUrl).append("user/register").toString();

    /**
     试玩登陆
     */
    String loginTrialUrl = new StringBuilder(oceanBaseUrl).append("user/login_trial").toString();

    /**
     激活页面
     */
    String activeUrl = new StringBuilder(oceanBaseUrl).append("user/active").toString();

    /**
     正式登陆日志
     */
    String loginUrl = new StringBuilder(oceanBaseUrl).append("user/login").toString();

    String logoutUrl = new StringBuilder(oceanBaseUrl).append("user/logout").toString();
    
    String payLogUrl = new StringBuilder(oceanBaseUrl).append("pay/paylog").toString();
    
    String roleInfoUrl = new StringBuilder(oceanBaseUrl).append("user/roleinfo").toString();
    
    /**
     sdk版本号接口
     */
    String indexSdkUrl = new StringBuilder(oceanBaseUrl).append("index/sdk").toString();
}
