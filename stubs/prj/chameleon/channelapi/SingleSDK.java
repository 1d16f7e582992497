/*
 * Stand-in for the chameleon channel framework's SingleSDK, the base class its host drives a channel
 * plug-in through; not the real framework.
 * How the host (an example or a test) drives a plug-in:
 *   plugin.setConfigJson(json);   // the channel config (CHANNEL_ID, APP_ID, APP_KEY, TGKEY, TTAPPNAME,
 *                                 // TTAPPID, KSAPPNAME, KSAPPID, RATE)
 *   plugin.initCfg();             // fresh config; mChannelId from CHANNEL_ID; the plug-in fills config
 *   plugin.init(activity, debug, cb); then login, buy, uploadUserData, logout, exit and the lifecycle calls.
 * Results come back through IDispatcherCb.onFinished(retCode, data).
 */
package prj.chameleon.channelapi;

import android.app.Activity;

import org.json.JSONObject;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

public abstract class SingleSDK {

    public static class Config {
        public String channelID;
        public String appID;
        public String appKey;
        public String rate;

        @Override
        public String toString() {
            return "Config{channelID=" + channelID + ", appID=" + appID + ", appKey=" + appKey + ", rate=" + rate + "}";
        }
    }

    protected Config config = new Config();
    protected String mChannelId;
    protected IAccountActionListener accountActionListener;

    private JSONObject configJson = new JSONObject();

    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    public JSONObject getConfigJson() {
        return configJson;
    }

    public void initCfg() {
        config = new Config();
        mChannelId = getConfigJson().optString("CHANNEL_ID");
    }

    public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        this.accountActionListener = accountActionListener;
    }

    public abstract void logout(Activity activity, IDispatcherCb cb);

    public void buy(Activity activity, PayParam payParam, IDispatcherCb cb) {
    }

    public void uploadUserData(Activity activity, UserUploadParam userParam) {
    }

    public abstract void exit(Activity activity, IDispatcherCb cb);

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
