/*
 * Stand-in for the Kuaishou ad-monitor SDK's TurboConfig and its builder (ad tracking); not the real SDK.
 * It only holds the values; TurboAgent.init logs and records them (the OAID is read from the proxy then).
 */
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {

    private boolean enableDebug;
    private String appChannel;
    private String appName;
    private String appId;
    private OAIDProxy oaidProxy;

    @Override
    public String toString() {
        return "TurboConfig{appId=" + appId + ", appName=" + appName + ", appChannel=" + appChannel
                + ", enableDebug=" + enableDebug + ", oaid=" + (oaidProxy == null ? null : oaidProxy.getOAID()) + "}";
    }

    public static class TurboConfigBuilder {

        private final TurboConfig config = new TurboConfig();

        /**
         * The context is dropped in this stub; the real builder keeps it for the SDK.
         */
        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            config.enableDebug = enableDebug;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setOAIDProxy(OAIDProxy oaidProxy) {
            config.oaidProxy = oaidProxy;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
