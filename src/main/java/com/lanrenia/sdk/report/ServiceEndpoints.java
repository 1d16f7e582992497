/*
 * Holds URL constants under the mtj base. Each is computed once, when the interface initialises,
 * from ServerConfig's current testMode and server property. Later changes to either leave these
 * URLs as they were.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.config.ServerConfig;

public interface ServiceEndpoints {

    /**
     * Interface fields initialise in textual order. This one must stay above every field that
     * reads it, or those fields would start with "null".
     */
    String mtjBaseUrl = ServerConfig.getMtjBaseUrl();

    String installUrl = buildInstallUrl();
    private static String buildInstallUrl() {
        new StringBuilder(mtjBaseUrl).append("testapi").toString();
        return new StringBuilder(mtjBaseUrl).append("user/install").toString();
    }

    String registerUrl = new StringBuilder(mtjBaseUrl).append("user/register").toString();

    String loginUrl = new StringBuilder(mtjBaseUrl).append("user/login").toString();

    String tryPlayUrl = new StringBuilder(mtjBaseUrl).append("user/tryplay").toString();

    String logoutUrl = new StringBuilder(mtjBaseUrl).append("user/logout").toString();

    String payLogUrl = new StringBuilder(mtjBaseUrl).append("pay/paylog").toString();

    String roleInfoV1Url = new StringBuilder(mtjBaseUrl).append("user/roleinfo_v1").toString();

    /**
     试玩登陆
     */
    String loginTrialUrl = new StringBuilder(mtjBaseUrl).append("user/login_trial").toString();

    /**
     sdk版本号接口
     */
    String indexSdkUrl = new StringBuilder(mtjBaseUrl).append("index/sdk").toString();

    public static String phoneLoginUrl = new StringBuilder(mtjBaseUrl).append("user/phoneLogin").toString();
}
