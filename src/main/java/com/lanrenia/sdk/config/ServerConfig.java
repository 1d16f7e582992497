/*
 * Builds the base URLs that the endpoint interfaces use. The static testMode flag chooses between
 * test and production hosts, and url() can redirect any URL to a server named by a system
 * property. The interfaces read these getters only when their constants are first initialised, so
 * testMode and the property must be set before that. Changes made afterwards don't reach URLs that
 * are already built.
 */
package com.lanrenia.sdk.config;

public class ServerConfig {

    public static String platformTag = "YXKJ_CPS";
    /**
     * Read on every getter call, so it only affects URLs built after it is set.
     */
    public static boolean testMode = false;

    private static String apiHost() {
        return testMode ? "tesapi.stats.example/" : "tg.stats.example/";
    }

    private static String oceanHost() {
        return testMode ? "testoceanapi.cps.stats.example/" : "ocean.cps.gamehub.example/";
    }

    public static String getMtjBaseUrl() {
        String baseUrl = "http://" + apiHost() + "mtj/index.php/";
        return url(baseUrl);
    }

    public static String getMcvBaseUrl() {
        String baseUrl = "http://" + apiHost() + "mcv_third/index.php/";
        return url(baseUrl);
    }

    public static String getH5tjBaseUrl() {
        String baseUrl = "http://" + apiHost() + "h5tj/index.php/";
        return url(baseUrl);
    }

    public static String getOceanBaseUrl() {
        String baseUrl = "http://" + oceanHost();
        return url(baseUrl);
    }

    /**
     * With the system property "sdk7477.server" set (e.g. http://127.0.0.1:8080), gives the url
     * with its scheme://host[:port] replaced by that value, path and query kept. Unset, gives the
     * url unchanged.
     */
    public static String url(String original) {
        String server = System.getProperty("sdk7477.server");
        // A missing or empty property, a null url, or a url without "://" all leave the input
        // unchanged.
        if (server == null || server.isEmpty() || original == null || !original.contains("://")) {
            return original;
        }
        int end = original.indexOf("://") + 3;
        while (end < original.length() && "/?#".indexOf(original.charAt(end)) < 0) {
            end++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + original.substring(end);
    }

    public static String getDefaultValue() {
        return "unknown";
    }

}
