/*
 * Holds the ids, username and login ticket of a login response; it has no setters, so only
 * deserialization fills it.
 */
package com.lanrenia.sdk.net.bean;

/**
 * Response of the login calls (/user/accountLogin, /user/autoLogin, /user/phoneCodeLogin).
 */
public class LoginNetResult {
    private String uid;
    private String tcpuid;
    private String username;
    private String auth;//login ticket

    public String getUid() {
        return uid;
    }

    public String getTcpuid() {
        return tcpuid;
    }

    public String getUsername() {
        return username;
    }

    public String getAuth() {
        return auth;
    }

    @Override
    public String toString() {
        // Prints every field in the form uid='..', so a missing field shows as 'null'.
        return "LoginNetResult{uid='" + uid + "', tcpuid='" + tcpuid + "', username='" + username + "', auth='" + auth + "'}";
    }
}
