/*
 * Process-wide registry of the five callback listeners for exit, init, login, logout and pay:
 * integrators store them through chainable setters and the getters hand them back.
 */
package com.lanrenia.sdk.api;

import com.lanrenia.sdk.api.listener.ExitNotifier;
import com.lanrenia.sdk.api.listener.InitNotifier;
import com.lanrenia.sdk.api.listener.LoginNotifier;
import com.lanrenia.sdk.api.listener.LogoutNotifier;
import com.lanrenia.sdk.api.listener.PayNotifier;

/**
 * 7477中心SDK的回调函数。
 */
public class SDK7477Notifier {

    public static final String TAG = "SDK7477Notifier";
    private static SDK7477Notifier INSTANCE = null;

    /**
     * Same double-checked lazy creation as SDK7477; the private constructor makes this the only
     * way to get an instance.
     */
    public static SDK7477Notifier getInstance() {
        if (INSTANCE == null) {
            synchronized (SDK7477Notifier.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDK7477Notifier();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each slot holds one reference; a later set call replaces the earlier listener, and an unset
     * slot stays null, so readers must check before calling it.
     */
    private ExitNotifier exitNotifier;
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private PayNotifier payNotifier;


    public SDK7477Notifier setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
        // Returns the singleton rather than this; both are the same object because only
        // getInstance creates one, which allows chaining such as
        // getInstance().setInitNotifier(a).setPayNotifier(b).
        return INSTANCE;
    }

    public SDK7477Notifier setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
        return INSTANCE;
    }

    public SDK7477Notifier setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
        return INSTANCE;
    }

    public SDK7477Notifier setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
        return INSTANCE;
    }

    public SDK7477Notifier setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
        return INSTANCE;
    }

    private SDK7477Notifier() {

    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }
}
