/*
 * Holds report endpoint URLs, each formed by appending a path to the base URL that ServerConfig
 * supplies when these constants are initialized.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.config.ServerConfig;

public interface ApiUrls {
	String baseUrl = ServerConfig.getMcvBaseUrl();

	/**
	 * Runs after baseUrl is set.
	 */
	String installUrl   = buildInstallUrl();
	String loginUrl     = baseUrl + "user/login";
	String logoutUrl    = baseUrl + "user/logout";
	String payLogUrl    = baseUrl + "pay/paylog";
	String roleInfoUrl  = baseUrl + "user/roleinfo_v1";
	String sdkIndexUrl  = baseUrl + "index/sdk";

	private static String buildInstallUrl() {
		// 测试地址，未使用
		String testUrl = baseUrl + "testapi";
		return baseUrl + "user/install";
	}
}
