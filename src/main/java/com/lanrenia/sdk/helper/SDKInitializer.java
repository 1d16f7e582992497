/*
 * Validates the host app's InitParams, sets up the SDK's shared modules, saves the parameters to
 * preferences and opens the init screen in SDKActivity. init runs its checks in a fixed order,
 * reports each failure to the init notifier and then throws the same SdkError. Module setup runs
 * right after the context check, before any parameter check. Saved values are read back later
 * through getAppId and getTgKey and by the payment launcher. onInitSuccess only forwards success
 * to the init notifier.
 */
package com.lanrenia.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrenia.sdk.SdkError;
import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.bean.InitParams;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.core.ThreadUtils;
import com.lanrenia.sdk.http.HttpManager;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.util2.DeviceUtils;
import com.lanrenia.sdk.util2.ImageStorage;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ActivityUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

import oaid.support.client.OaidClient;
import oaid.support.client.OaidListener;

import java.io.File;

public class SDKInitializer {

    private static volatile SDKInitializer instance;
    /**
     * Set by scheduleInitFragment, so the delayed init screen launch runs on the main thread.
     */
    private Handler handler;

    private SDKInitializer() {
    }

    public static SDKInitializer getInstance() {
        if (instance == null) {
            synchronized (SDKInitializer.class) {
                if (instance == null) {
                    instance = new SDKInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Checks stop at the first failure, in this order: null context, null params, a space in any
     * of the eight string fields, a missing notifier, then any empty field. Every failure except
     * the missing notifier is passed to onFailed before it is thrown.
     */
    public void init(Context context, InitParams params) {
        if(context==null){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_CONTEXT_BE_NULL);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        // Runs before params are checked, so logging, prefs, resources, the HTTP client, the image
        // path and the device id are set up even when init later throws.
        initModules(context);

        if(params==null){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_BE_NULL);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        // A field containing a space, such as an app id of "12 34", is rejected with its own error
        // type. When several fields have spaces, the first one checked in this order decides the
        // error.
        if(params.getAppID().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_APPID_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getAppKey().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_APPKEY_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getPlatform().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_PLATFORM_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getTgKey().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_TGKEY_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getTTAppId().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_TTAPPID_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getTTAppName().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_TTAPPNAME_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getKSAppId().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_KSAPPID_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }
        if(params.getKSAppName().contains(" ")){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_KSAPPNAME_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }

        if(SDK7477Notifier.getInstance().getInitNotifier()==null){
            // No notifier to report to, so only throw
            throw new SdkError(SdkError.ErrorType.INIT_NOTIFIER_BE_NULL);
        }

        // Any single empty field fails the whole init with one generic INIT_PARAMS_ERROR, unlike
        // the per-field space errors above.
        if(TextUtils.isEmpty(params.getAppID()) || TextUtils.isEmpty(params.getAppKey())
            || TextUtils.isEmpty(params.getPlatform()) || TextUtils.isEmpty(params.getTgKey())
            || TextUtils.isEmpty(params.getTTAppName()) || TextUtils.isEmpty(params.getTTAppId())
            || TextUtils.isEmpty(params.getKSAppName()) || TextUtils.isEmpty(params.getKSAppId())){
            SdkError e = new SdkError(SdkError.ErrorType.INIT_PARAMS_ERROR);
            SDK7477Notifier.getInstance().getInitNotifier().onFailed(e);
            throw e;
        }

        // Saved under fixed keys that other code reads back: 7477_appid by getAppId and by the web
        // pay launch, and 7477_tgkey by getTgKey.
        PrefsUtils.putString(context, "7477_appid", params.getAppID());
        PrefsUtils.putString(context, "7477_appkey", params.getAppKey());
        PrefsUtils.putString(context, "7477_platform", params.getPlatform());
        PrefsUtils.putString(context, "7477_tgkey", params.getTgKey());
        PrefsUtils.putString(context, "7477_TTAppName", params.getTTAppName());
        PrefsUtils.putString(context, "7477_TTAppId", params.getTTAppId());
        PrefsUtils.putString(context, "7477_KSAppName", params.getKSAppName());
        PrefsUtils.putString(context, "7477_KSAppId", params.getKSAppId());

        // The screen is posted with a delay, so it opens only after init has returned.
        scheduleInitFragment(context);

        // Requests the device OAID and stores it
        new OaidClient(context).requestOaid(new OaidListener() {
            @Override
            public void onOaidResult(OaidListener.OaidResult result) {
                // Written whenever the OAID result arrives, which may be after init has returned.
                // Readers before then do not see this run's value.
                PrefsUtils.putString(context, "DEVICE_OAID", result.oaid);
            }
        });

        // Restores into the session the online time kept in preferences, or 0 when none has been
        // saved.
        int onlineTime = PrefsUtils.getInt(context, "ONLINE_TIME", 0);
        SessionManager.getInstance().setOnlineTime(onlineTime);
    }

    private void initModules(Context context){
        // ThreadUtils is set up only when an Application context is passed; an Activity context
        // skips it.
        if(context instanceof Application){
            ThreadUtils.init(context);
        }
        LogUtils.initFromConfig(false, context,"");
        PrefsUtils.prefix = "";
        ResourceUtils.init(context);
        HttpManager.createClient(context);
        // The image folder path is the separator followed by the package name, for example
        // "/com.example.game". It is handed to ImageStorage together with the context.
        String imgPath = "" + File.separator + context.getPackageName();
        ImageStorage.resolvePath(context,imgPath);
        saveImei(context);
    }

    /**
     * Stores DeviceUtils' unique device id under DEVICE_IMEI on every init.
     */
    private void saveImei(Context context){
        String imei = DeviceUtils.getDeviceUniqueId(context);
        PrefsUtils.putString(context, "DEVICE_IMEI", imei);
    }

    /**
     * Uses the same launch pattern as the payment screens: a 3000 ms delay for Cocos2d-x games and
     * 1 ms otherwise, plus the NEW_TASK flag for non-Activity contexts. It opens the
     * non-cancelable InitFragment dialog.
     */
    private void scheduleInitFragment(final Context context) {
        handler = new Handler(Looper.getMainLooper());
        long delay = isCocosGame() ? 3000 : 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "InitFragment");

                if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                ActivityUtils.startActivityWithTransition(context, intent,
                        ResourceUtils.getAnimResId("sdk7477_fade_in"),
                        ResourceUtils.getAnimResId("sdk7477_fade_out"));
            }
        }, delay);
    }

    /**
     * Loads the Cocos2d-x activity class by name. A failed lookup is logged with the
     * NOT_COCOS_CLASS message and returns false.
     */
    private boolean isCocosGame() {
        try {
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            return true;
        } catch (Exception e) {
            SdkError error = new SdkError(SdkError.ErrorType.NOT_COCOS_CLASS);
            LogUtils.logInfo(error.getMessage() + "->" + e.getMessage());
        }

        return false;
    }

    /**
     * Relays success to the init notifier registered with SDK7477Notifier.
     */
    public void onInitSuccess(Context context){
        SDK7477Notifier.getInstance().getInitNotifier().onSuccess();
    }

    /**
     * Returns the tg key saved by init, or "" if reading preferences throws; the error is logged,
     * not rethrown.
     */
    public String getTgKey(Context context) {
        String value = "";

        try {
            value = PrefsUtils.getString(context, "7477_tgkey");
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }

        return value;
    }

    /**
     * Works like getTgKey, for the app id saved under 7477_appid.
     */
    public String getAppId(Context context) {
        String value = "";

        try {
            value = PrefsUtils.getString(context, "7477_appid");
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }

        return value;
    }
}
