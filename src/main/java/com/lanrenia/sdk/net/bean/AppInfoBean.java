/*
 * Read-only holder for the app's home_url, kf_url, kf_vip_url, qq_url and qrcode_url.
 * SessionManager starts with an empty instance, whose getters all return null until the server's
 * copy replaces it.
 */
package com.lanrenia.sdk.net.bean;

/**
 * Response of /app/appinfo: the pages and contacts of the app.
 */
public class AppInfoBean {
    private String home_url;
    private String kf_url;
    private String kf_vip_url;
    private String qq_url;//"<group name>&&&<group key>"
    private String qrcode_url;

    public String getHome_url() {
        return home_url;
    }

    public String getKf_url() {
        return kf_url;
    }

    public String getKf_vip_url() {
        return kf_vip_url;
    }

    public String getQq_url() {
        return qq_url;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }
}
