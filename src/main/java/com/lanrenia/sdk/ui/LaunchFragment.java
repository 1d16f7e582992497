/*
 * Drives SDK startup from a launch screen. Creation triggers a permission check, and startInit
 * runs once the permissions are already held or once any permission result arrives. startInit sets
 * up analytics, marks the session initialized, requests the server switches and then handles
 * bulletins without waiting for the switch reply. That reply is decrypted with a stored app key
 * and saved in SessionManager. Bulletins are fetched only when the stored bulletin date differs
 * from today's date string; each returned bulletin opens its own BulletinFragment, and every other
 * outcome reports init success to SDKInitializer and closes the screen.
 */
package com.lanrenia.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.analy.api.ConfigNotifier;
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.SDKInitializer;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.net.bean.StatusBean;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.crypto.CryptoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 启动页面：申请权限、初始化统计、获取开关并展示公告
 *
 */
public class LaunchFragment extends BaseFragment {
    /**
     * checkPermissions starts init at once when hasPermissions accepts this whole set; otherwise
     * the set is requested and init waits for the result callback.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE

    };

    private void showBulletin() {
        // Today's date is formatted as two-digit day, two-digit month and four-digit year
        // separated by slashes, so it changes only once per calendar day.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        String storedDate = PrefsUtils.getString(activity, "IS_BULLETIN_SHOW", "");
        // The server is contacted only when the stored string differs from today's string, so an
        // exact match skips the network call entirely.
        if (!storedDate.equals(date)) {
            ServerApi.getInstance().getNotice(activity, new ResponseListener<List<BulletinBean>>() {
                @Override
                public void onError(String message) {

                    // A failed bulletin request does not block startup: init success is still
                    // reported and the screen is closed through onBackPressed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            SDKInitializer.getInstance().onInitSuccess(activity);
                            activity.onBackPressed();

                        }
                    });
                }

                @Override
                public void onSuccess(final List<BulletinBean> bulletins) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Each bulletin gets its position as count and BulletinType 1 before
                            // its fragment is shown; three bulletins get counts 0, 1 and 2 and
                            // produce three showFragment calls in list order.
                            if (bulletins != null && bulletins.size() > 0) {

                                int i=0;
                                for (BulletinBean bulletinBean : bulletins) {
                                    bulletinBean.count=i;
                                    bulletinBean.BulletinType=1;
                                    showFragment(BulletinFragment.newInstance(bulletinBean));
                                    i++;
                                }

                            } else {
                                // A null or empty list ends startup through prepareFinish and
                                // finish on the activity, unlike the error and same-day paths,
                                // which use onBackPressed.
                                SDKInitializer.getInstance().onInitSuccess(activity);
                                activity.prepareFinish();
                                activity.finish();
                            }

                        }
                    });

                }
            });
        } else {
            // Bulletins for today are treated as already handled, so startup completes
            // immediately.
            SDKInitializer.getInstance().onInitSuccess(activity);
            activity.onBackPressed();
        }
    }

    private void checkPermissions() {
        if (hasPermissions(permissions)) {
            //说明权限全部获取到
            startInit();
        } else {
            requestPermissions(permissions);
        }
    }

    /**
     * startInit runs on every permission result, whatever grantResults or requestCode hold, so
     * initialization continues even when permissions are denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startInit();
    }

    public static LaunchFragment newInstance() {

        Bundle args = new Bundle();

        LaunchFragment fragment = new LaunchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context is cast to Activity for AnalyAgent.AnalyConfig, so callers must pass an
     * Activity; startInit passes the fragment's activity.
     */
    private void initAnalytics(Context context) {
        String channelCode = AnalysisHelper.getInstance().getChannelId(context);
        String oaid = PrefsUtils.getString(context, "DEVICE_OAID", "");
        AnalyAgent.setDeubg(false);
        String log1 = CacheHelper.get("IS_OPEN_LOG_1");
        String log2 = CacheHelper.get("IS_OPEN_LOG_2");
        boolean isDebug = false;
        // Analytics debug mode is on only when both cache entries hold this exact value;
        // PersonalCenterFragment writes the first one after its click gesture.
        if ("zsrun".equals(log1) && "zsrun".equals(log2)) {
            isDebug = true;
        }
        AnalyAgent.onLauncherCreate(context, isDebug, oaid, "3124", "3.1.24");
        AnalyAgent.startWithConfigure(new AnalyAgent.AnalyConfig((Activity) context,
                        SDKInitializer.getInstance().getAppId(activity),
                        SDKInitializer.getInstance().getTgKey(activity),
                        channelCode, 101, 7, true),
                new ConfigNotifier() {
                    @Override
                    public void onFinish(int status, String msg) {
                        // status is ignored, and the message is only logged; nothing here depends
                        // on configuration finishing.
                        LogUtils.logInfo("onFinish: " + msg);

                    }
                });
        AnalysisHelper.getInstance().initThirdPartySdks(context);
    }

    /**
     * setInitialized comes before fetchSwitches, and showBulletin is called right after the switch
     * request is issued, so bulletin handling never waits for the switch reply.
     */
    private void startInit() {
        initAnalytics(activity);

        SessionManager.getInstance().setInitialized(true);
        fetchSwitches(activity);
        showBulletin();

    }


    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_empty");
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check starts from onCreate, before any views exist, so startup begins as
        // soon as the fragment is created.
        checkPermissions();
    }

    private String getAppKey(Context context) {
        String storedAppKey = PrefsUtils.getString(context, "7477_appkey", "");//取本地存储的appkey
        // The stored key must have at least 16 characters, or substring throws
        // StringIndexOutOfBoundsException; only its first 16 characters are used as the decryption
        // key.
        return storedAppKey.substring(0, 16);
    }
   //获取服务器的开关

    private void fetchSwitches(final Context context) {
        // The request carries the session token and the user's uid, so SessionManager must already
        // hold user info, or getUserInfo().getUid() fails.
        ServerApi.getInstance().initApp(context, SessionManager.getInstance().getToken(),
                SessionManager.getInstance().getUserInfo().getUid(), new ResponseListener<String>() {
                    public void handleStatus(String result){
                        Gson gson = new Gson();
                        // The response is decrypted twice, once for the log line and once for JSON
                        // parsing into StatusBean, which is then stored as the session status
                        // info.
                        LogUtils.logInfo("onSuccess: " + CryptoUtils.decrypt(getAppKey(context), result));
                        StatusBean statusBean = gson.fromJson(CryptoUtils.decrypt(getAppKey(context), result), StatusBean.class);
                        LogUtils.logInfo("开关信息-->" + statusBean.toString());
                        SessionManager.getInstance().setStatusInfo(statusBean);

                    }
            @Override
            public void onSuccess(final String result) {
                handleStatus(result);
            }
            @Override
            public void onError(String message) {
                // On failure the error is only logged, and the session status info keeps whatever
                // value it already had.
                LogUtils.logError("开关错误:"+message);
            }
        });
    }
}
