package com.lanrenia.sdk.config;

public class ServerConfig {

    public static String platformTag = "YXKJ_CPS";
    public static boolean testMode = false;

    private static final String apiHost;
    private static final String oceanHost;

    static {
        if (testMode) {
            apiHost = "tesapi.stats.example/";
            oceanHost = "testoceanapi.cps.stats.example/";
        } else {
            apiHost = "tg.stats.example/";
            oceanHost = "ocean.cps.gamehub.example/";
        }
    }

    public static String getMtjBaseUrl() {
        String baseUrl = "http://" + apiHost + "mtj/index.php/";
        return baseUrl;
    }

    public static String getMcvBaseUrl() {
        String baseUrl = "http://" + apiHost + "mcv_third/index.php/";
        return baseUrl;
    }

    public static String getH5tjBaseUrl() {
        String baseUrl = "http://" + apiHost + "h5tj/index.php/";
        return baseUrl;
    }

    public static String getOceanBaseUrl() {
        String baseUrl = "http://" + oceanHost;
        return baseUrl;
    }

    public static String getDefaultValue() {
        return "unknown";
    }

}
