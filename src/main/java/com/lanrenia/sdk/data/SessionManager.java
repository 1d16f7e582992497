/*
 * Holds the current session in one lazily created singleton: login and init flags, user, switches,
 * app info, login ticket, username, online time, and several channel and display flags. The bean
 * setters swap in a fresh empty bean for null, so their getters never return null.
 * setLoggedIn(false) is the one place that resets the user, ticket and username together. The
 * objects given are kept, not copied, so later edits to them change the session.
 */
package com.lanrenia.sdk.data;

import com.lanrenia.sdk.net.bean.AppInfoBean;
import com.lanrenia.sdk.net.bean.StatusBean;
import com.lanrenia.sdk.net.bean.UserInfo;

/**
 * 当前会话。Process-wide singleton holding the login state, the user, the switches and the app info.
 * The user, switches and app info are never null; they start empty and are replaced as the server
 * answers.
 */
public class SessionManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SessionManager instance;

    private boolean loggedIn;
    private boolean initialized;
    private UserInfo userInfo = new UserInfo();
    private StatusBean config = new StatusBean();
    private AppInfoBean appInfo = new AppInfoBean();
    // 登录凭证
    private String auth = "";
    private String username = "";
    private String payPwd = "";
    // 累计在线时长(秒)
    private int onlineTime;
    private boolean tipShown;
    private boolean floatBallShown;
    /**
     * The channel switches stay false until set, and logging out leaves them unchanged.
     */
    private boolean kuaishouChannel;
    private boolean jrttChannel;
    private boolean gdtChannel;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two racing first callers from each creating one.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    /**
     * Logging out (false) also clears the user, the login ticket and the username.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Only false clears anything; setLoggedIn(true) touches nothing else, so the login flow
        // stores the user, ticket and username itself. Online time, switches and app info outlive
        // a logout.
        if (!loggedIn) {
            userInfo = new UserInfo();
            auth = "";
            username = "";
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo == null ? new UserInfo() : userInfo;
    }

    /**
     * 用户开关
     */
    public StatusBean getConfig() {
        return config;
    }

    public void setStatusInfo(StatusBean config) {
        this.config = config == null ? new StatusBean() : config;
    }

    /**
     * 应用信息(客服、官网、QQ等地址)
     */
    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo == null ? new AppInfoBean() : appInfo;
    }

    public String getToken() {
        return auth;
    }

    public void saveAuth(String auth) {
        // Unlike the bean setters, this stores null as given, so getToken may return null after
        // saveAuth(null).
        this.auth = auth;
    }

    /**
     * 当前登录的账号(用户名)
     */
    public String getAccount() {
        return username;
    }

    public void setUsername(String username) {
        // Like auth, null is kept as given; only logging out resets the username to "".
        this.username = username;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        // Overwrites the total rather than adding to it, so callers pass the accumulated value.
        this.onlineTime = onlineTime;
    }

    public boolean isTipShown() {
        return tipShown;
    }

    public void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }

    public void setFloatBallShown(boolean floatBallShown) {
        this.floatBallShown = floatBallShown;
    }

    public boolean isKuaishouEnabled() {
        return kuaishouChannel;
    }

    public void setKuaishouChannel(boolean kuaishouChannel) {
        this.kuaishouChannel = kuaishouChannel;
    }

    public boolean isJrttEnabled() {
        return jrttChannel;
    }

    public void setJrttChannel(boolean jrttChannel) {
        this.jrttChannel = jrttChannel;
    }

    public boolean isGdtEnabled() {
        return gdtChannel;
    }

    public void setGdtChannel(boolean gdtChannel) {
        this.gdtChannel = gdtChannel;
    }
}
