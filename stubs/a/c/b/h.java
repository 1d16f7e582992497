/*
 * Stand-in for the Toutiao (jrtt) ad-tracking SDK's init config, under the obfuscated name a.c.b.h
 * that the code uses (ad tracking); not the real SDK. It only holds the values; a_2.a(Context, h)
 * logs and records them.
 */
package a.c.b;

public class h {

    private final String appId;
    private final String channel;
    private int uriConfig;
    private boolean enablePlay;

    public h(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void a(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void a(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "h{appId=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig + ", enablePlay=" + enablePlay + "}";
    }
}
