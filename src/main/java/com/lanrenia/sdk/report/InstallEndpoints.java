/*
 * Holds the h5 install URL, built once from ServerConfig's h5tj base when this interface is first
 * initialised.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.config.ServerConfig;

public interface InstallEndpoints {
    String h5tjBaseUrl = ServerConfig.getH5tjBaseUrl();

    String h5InstallUrl = buildH5InstallUrl();
    private static String buildH5InstallUrl() {
        new StringBuilder(h5tjBaseUrl).append("testapi").toString();
        return new StringBuilder(h5tjBaseUrl).append("user/install").toString();
    }
}
