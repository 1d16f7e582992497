/*
 * Read-only bundle of the values SDK7477.init takes: game, platform and channel identifiers plus
 * two ad-platform ID and name pairs, set once through the constructor and exposed only by getters.
 */
package com.lanrenia.sdk.api.bean;

/**
 * 初始化的参数
 */
public class InitParams {
    // --- 游戏ID
    private String appID;
    // --- 游戏授权密钥
    private String appKey;
    // --- 平台号
    private String platform;
    // --- 推广渠道号
    private String tgKey;

    // --- 头条广告
    private String TTAppId;
    private String TTAppName;

    // --- 快手广告
    private String KSAppId;
    private String KSAppName;

    /**
     * Argument order puts each ad name before its ID (ttAppName then ttAppId, ksAppName then
     * ksAppId), the reverse of the field order; swapping them compiles silently since all are
     * strings.
     */
    public InitParams(String appID, String appKey, String platform, String tgKey,
                      String ttAppName, String ttAppId, String ksAppName, String ksAppId) {
        // Values are stored as passed, with no null or whitespace check here.
        this.appID = appID;
        this.appKey = appKey;
        this.platform = platform;
        this.tgKey = tgKey;
        TTAppName = ttAppName;
        TTAppId = ttAppId;

        KSAppName = ksAppName;
        KSAppId = ksAppId;
    }


    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getKSAppId() {
        return KSAppId;
    }

    public String getKSAppName() {
        return KSAppName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTTAppId() {
        return TTAppId;
    }

    public String getTTAppName() {
        return TTAppName;
    }

    public String getTgKey() {
        return tgKey;
    }
}
