/*
 * Serializable result of a login carrying user ID, username and login ticket; each starts as "",
 * so an unfilled result yields null only if a setter was given null.
 */
package com.lanrenia.sdk.api.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {
    // --- 用户ID
    private String uid = "";
    // --- 登陆用到的用户名
    private String username = "";
    // --- 登陆票据
    private String auth = "";


    public String getAuth() {
        return auth;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints all three fields, the auth ticket included, each in single quotes.
        return "LoginResult{" + "uid='" + uid + '\'' + ", username='" + username + '\'' + ", auth='" + auth + '\''
            + '}';
    }
}
