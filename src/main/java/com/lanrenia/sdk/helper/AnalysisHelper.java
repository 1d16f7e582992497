/*
 * Sends user-lifecycle events to several analytics SDKs from one lazily created instance.
 * SdkChannels checks on the context decide which of TurboAgent, GDTAction, ActionUtils and the a_2
 * and b classes also receive an event alongside AnalyAgent. Exit, logout and the permission result
 * are reported without such a check. initThirdPartySdks and init configure those SDKs with ids
 * from preferences and AppInitParams, so they come before events. Login, register, payment, role,
 * exit and logout reports each start a new thread, so their delivery order relative to one another
 * is not fixed.
 */
package com.lanrenia.sdk.helper;

import a.c.b.a_2;
import a.c.b.b;
import a.c.b.h;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.lanrenia.sdk.SdkError;
import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.analy.api.PayChannels;
import com.lanrenia.sdk.analy.api.data.RoleInfoBean;
import com.lanrenia.sdk.api.bean.AppInitParams;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.util2.ChannelUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.SdkChannels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 封装所有与数据分析相关的上报调用
 * </pre>
 */
public class AnalysisHelper {

    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile AnalysisHelper instance;

    public static AnalysisHelper getInstance() {

        if (instance == null) {
            synchronized (AnalysisHelper.class) {
                if (instance == null) {
                    instance = new AnalysisHelper();
                }
            }
        }

        return instance;
    }

    private AnalysisHelper() {

    }

    /**
     * When isKuaishouEnabled holds, context must be an Activity, because it is cast for
     * TurboAgent.
     */
    public void onPause(Context context) {
        AnalyAgent.onPause(context);
        if (SdkChannels.isKuaishouEnabled(context)) {
            TurboAgent.onPagePause((Activity) context);
        }
    }

    /**
     * Besides the page resume, this triggers the app-start report through logAppStart when
     * isJrttEnabled holds. On Android 6.0 and later that may raise a permission request instead of
     * reporting at once, so the Activity's permission results must be forwarded to
     * onRequestPermissionsResult.
     */
    public void onResume(Context context) {
        AnalyAgent.onResume(context);
        if (SdkChannels.isKuaishouEnabled(context)) {
            TurboAgent.onPageResume((Activity) context);
        }
        if (SdkChannels.isJrttEnabled(context)) {
            logAppStart(context);
        }
    }

    /**
     * isGdtEnabled gates the initToutiao path and isKuaishouEnabled gates the TurboAgent path. App
     * names and ids are read from preferences, and a missing id quietly skips that SDK.
     */
    public void initThirdPartySdks(Context context) {
        Log.i("AnalysisHelper", "onLauncherCreate: " + context);
        if (SdkChannels.isGdtEnabled(context)) {
            String appName = PrefsUtils.getString(context, "7477_TTAppName");
            String appId = PrefsUtils.getString(context, "7477_TTAppId");
            initToutiao(context, appName, appId);
        } else {
            LogUtils.logInfo("不初始化头条，当前渠道-->" + ChannelUtils.getChannel(context));
            Log.i("AnalysisHelper", "不初始化头条，当前渠道-->" + ChannelUtils.getChannel(context));
        }
        if (SdkChannels.isKuaishouEnabled(context)) {
            String appName = PrefsUtils.getString(context, "7477_KSAppName");
            String appId = PrefsUtils.getString(context, "7477_KSAppId");
            initTurboAgent(context, appName, appId);
        } else {
            LogUtils.logInfo("不初始化快手，当前渠道-->" + ChannelUtils.getChannel(context));
            Log.i("AnalysisHelper", "不初始化快手，当前渠道-->" + ChannelUtils.getChannel(context));
        }
    }

    /**
     * Needs both id and name; if either is empty the method returns before anything is configured.
     */
    private void initTurboAgent(Context context, String appName, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        LogUtils.logInfo("" + appId);
        LogUtils.logInfo("" + appName);

        String isOpenLog1 = CacheHelper.getString("IS_OPEN_LOG_1");
        String isOpenLog2 = CacheHelper.getString("IS_OPEN_LOG_2");

        // Debug output is on only when both cached flags equal the empty string. Any other value,
        // including null, turns it off.
        boolean isOpenLog = "".equals(isOpenLog1) && "".equals(isOpenLog2);

        // The OAID is read once here; the proxy below returns this captured value rather than
        // reading the preferences again.
        final String oaid = PrefsUtils.getString(context, "DEVICE_OAID", "");

        TurboConfig config = TurboConfig.TurboConfigBuilder.create(context)
                .setEnableDebug(isOpenLog)
                .setAppChannel(getChannelId(context))
                .setAppName(appName)
                .setAppId(appId)
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                })
                .build();
        TurboAgent.init(config);

        // onAppActive is called right after init, so it runs once for each successful pass through
        // this method.
        TurboAgent.onAppActive();
    }


    /**
     * Only appId is required here; a null or empty appName still lets the calls below proceed.
     */
    private void initToutiao(Context context, String appName, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtils.logInfo("" + appId);
        LogUtils.logInfo("" + appName);
        String isOpenLog1 = CacheHelper.getString("IS_OPEN_LOG_1");
        String isOpenLog2 = CacheHelper.getString("IS_OPEN_LOG_2");

        boolean isOpenLog = "".equals(isOpenLog1) && "".equals(isOpenLog2);
        // Any exception from the calls below is logged and caught, so initThirdPartySdks still
        // goes on to the TurboAgent step.
        try {
            // getChannelId may return "", and that empty channel is passed on as it is.
            h mConfig = new h(appId, getChannelId(context));
            mConfig.a(0);
            a_2.a(isOpenLog);
            mConfig.a(true);
            a_2.a(context, mConfig);
            Log.i("AnalysisHelper", "头条初始化成功-->" + appId);
            Log.i("AnalysisHelper", "头条初始化成功-->" + getChannelId(context));
        } catch (Exception e) {
            Log.e("AnalysisHelper", "头条初始化失败-->" + e.getMessage());
            // The SdkError is created only so its message can be logged; it is never thrown.
            RuntimeException error = new SdkError(SdkError.ErrorType.INIT_TOUTIAO_AD_ERROR);
            e.printStackTrace();
            Log.e("AnalysisHelper", error.getMessage());
        }
    }

    /**
     * 登录上报，手机登录
     */
    public void onPhoneLogin(final Context context, final String uid, final String uname) {
        LogUtils.logInfo("onLoginByPhone-->uid--" + uid);
        LogUtils.logInfo("onLoginByPhone-->uname--" + uname);
        // The reports run on a new thread, so the caller returns at once, and failures inside are
        // never passed back to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onLoginWithPhone(uid, uname);
                String eventName = "phone_login";
                if (SdkChannels.isGdtEnabled(context)) {
                    boolean result = true;
                    b.a(eventName, result);
                    a_2.a(uid);
                }

                if (SdkChannels.isJrttEnabled(context)) {
                    ActionUtils.onLogin(eventName, true);
                    GDTAction.setUserUniqueId(uid);
                }
            }
        }).start();
    }

    /**
     * 账号注册
     *
     * @param context 上下文
     * @param uid     uid
     * @param uname   uname
     */
    public void onRegister(final Context context, final String uid, final String uname) {
        LogUtils.logInfo("onRegister-->uid--" + uid);
        LogUtils.logInfo("onRegister-->uname--" + uname);
        // Unlike the two login reports, registration also reaches TurboAgent when
        // isKuaishouEnabled holds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String eventName = "account_register";
                AnalyAgent.onRegister(uid, uname);
                if (SdkChannels.isGdtEnabled(context)) {
                    boolean result = true;
                    b.b(eventName, result);
                    a_2.a(uid);
                }
                if (SdkChannels.isKuaishouEnabled(context)) {
                    TurboAgent.onRegister();
                }
                if (SdkChannels.isJrttEnabled(context)) {
                    ActionUtils.onRegister(eventName, true);
                    GDTAction.setUserUniqueId(uid);
                }
            }
        }).start();
    }

    public void init(Application application, AppInitParams appInitParams) {
        if (SdkChannels.isJrttEnabled(application)) {
            // appInitParams is read only when isJrttEnabled holds; on other channels its GDTAction
            // set id and key are never used.
            GDTAction.init(application, appInitParams.getGDTUserActionSetID(), appInitParams.getGDTAppKey(), getChannelId(application));
        } else {
            LogUtils.logInfo("不初始化广点通，当前渠道-->" + ChannelUtils.getChannel(application));
        }
    }


    /**
     * Maps AnalyAgent's "unknown" value to an empty string. Every other value, null included, is
     * passed through unchanged.
     */
    public String getChannelId(Context context) {
        String channelId = AnalyAgent.getChannelID(context);
        if ("unknown".equals(channelId)) {
            channelId = "";
        }
        LogUtils.logInfo("channelID:" + channelId);

        return channelId;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        AnalyAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 111 marks a request made by requestPhonePermission. START_APP is logged when
        // allGranted passes, with no channel check at this point.
        if (requestCode == REQUEST_CODE_PHONE_PERMISSION) {
            if (allGranted(grantResults)) {
                GDTAction.logAction("START_APP");
            }
        }
    }

    /**
     * 账号登录上报
     *
     * @param context 上下文
     * @param uid     uid
     * @param uname   uname
     */
    public void onAccountLogin(final Context context, final String uid, final String uname) {
        LogUtils.logInfo("onAccountLogin-->uid--" + uid);
        LogUtils.logInfo("onAccountLogin-->uname--" + uname);
        // Sends to the same SDKs under the same checks as onPhoneLogin, but calls
        // AnalyAgent.onLogin and uses the event name account_login.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String eventName = "account_login";
                AnalyAgent.onLogin(uid, uname);
                if (SdkChannels.isGdtEnabled(context)) {
                    boolean result = true;
                    b.a(eventName, result);
                    a_2.a(uid);
                }
                if (SdkChannels.isJrttEnabled(context)) {
                    ActionUtils.onLogin(eventName, true);
                    GDTAction.setUserUniqueId(uid);
                }
            }
        }).start();
    }

    private void logAppStart(Context context) {
        // Below Android 6.0 there is no runtime permission request, so START_APP is logged
        // directly when isJrttEnabled holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhonePermission(context);
        } else {
            if (SdkChannels.isJrttEnabled(context)) {
                GDTAction.logAction("START_APP");
            }
        }
    }

    public void onExitApp(Context context, final String uid, final String uname) {
        // context is not used; the AnalyAgent and a_2 reports here are made regardless of channel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onExitApp(uid, uname);
                String eventName = "exit";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", uid);
                    jsonObject.put("user_name", uname);
                    a_2.a(eventName, jsonObject);
                    // Passes null where the login reports pass the uid.
                    a_2.a((String) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 支付上报
     *
     * @param context      上下文
     * @param uid          uid
     * @param uname        uname
     * @param orderInfo    orderInfo
     * @param gameRoleInfo gameRoleInfo
     */
    public void onPaymentSuccess(final Context context, final String uid, final String uname, final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo, final boolean isSandbox) {
        // orderInfo and gameRoleInfo must be non-null, because their toString calls run before any
        // try block.
        LogUtils.logInfo("onPaymentSuccess-->uid--" + uid);
        LogUtils.logInfo("onPaymentSuccess-->uname--" + uname);
        LogUtils.logInfo("onPaymentSuccess-->orderInfo--" + orderInfo.toString());
        LogUtils.logInfo("onPaymentSuccess-->gameRoleInfo--" + gameRoleInfo.toString());
        final RoleInfoBean roleInfoBean = new RoleInfoBean();
        // If a getter throws, roleInfoBean is left partly filled; the error is logged and the
        // partial bean is still reported below.
        try {

            roleInfoBean.setCreateRoleTime(gameRoleInfo.getCreateRoleTime());
            roleInfoBean.setRoleAccumulatesRecharge(gameRoleInfo.getRoleAccumulatesRecharge());
            roleInfoBean.setRoleCumulativeLoginDays(gameRoleInfo.getRoleCumulativeLoginDays());
            roleInfoBean.setRoleId(gameRoleInfo.getGameRoleID());
            roleInfoBean.setRoleLastLoginTime(gameRoleInfo.getRoleLastLoginTime());
            roleInfoBean.setRoleLevel(gameRoleInfo.getGameRoleLevel() + "");
            roleInfoBean.setRoleName(gameRoleInfo.getGameRoleName());
            roleInfoBean.setRoleRechargeDay(gameRoleInfo.getRoleRechargeDay());
            roleInfoBean.setSid(gameRoleInfo.getServerID());
            roleInfoBean.setsName(gameRoleInfo.getServerName());
            roleInfoBean.setsStartTime(gameRoleInfo.getServerStartTime());
            roleInfoBean.setUid(uid);
            roleInfoBean.setUsername(uname);
            roleInfoBean.setRolePower(gameRoleInfo.getGameRolePower());
        } catch (Exception e) {
            LogUtils.logError("支付，角色信息上报有误(e)-->" + e.getMessage());
            LogUtils.logError("支付，角色信息上报有误(roleInfoBean)-->" + roleInfoBean.toString());

        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // In sandbox mode AnalyAgent.onPayment is skipped. Otherwise the channel-gated
                // reports in both branches are identical.
                if (isSandbox) {
                    if (SdkChannels.isGdtEnabled(context)) {
                        boolean result = true;
                        // The cast to int truncates the amount, so 6.99 is sent as 6.
                        b.a(
                                null,
                                orderInfo.getProductName(),
                                orderInfo.getProductID(),
                                1,
                                PayChannels.getPayChannel(orderInfo.getPayChannel()),
                                orderInfo.getCurrencyCode(),
                                result, (int) orderInfo.getAmount()
                        );
                        a_2.a(uid);
                    }
                    if (SdkChannels.isKuaishouEnabled(context)) {
                        // TurboAgent receives the raw double amount with no scaling.
                        TurboAgent.onPay(orderInfo.getAmount());
                    }
                    if (SdkChannels.isJrttEnabled(context)) {
                        // The amount is scaled to hundredths and rounded. For example, 0.29 * 100
                        // is 28.999999999999996 as a double; Math.round gives 29, where a plain
                        // cast would give 28.
                        ActionUtils.onPurchase(
                                "",
                                "",
                                "",
                                1,
                                orderInfo.getPayChannel() + "",
                                "",
                                (int) Math.round(orderInfo.getAmount() * 100),
                                true);
                        GDTAction.setUserUniqueId(uid);
                    }
                } else {

                    // A null role id is sent as an empty string. The amount is sent as its double
                    // text, so 6 becomes "6.0".
                    AnalyAgent.onPayment(uid, uname, orderInfo.getsPOrderID(), orderInfo.getProductID(), orderInfo.getAmount() + "", orderInfo.getCurrencyCode(),
                            gameRoleInfo.getGameRoleID() == null ? "" : gameRoleInfo.getGameRoleID(), gameRoleInfo.getServerID(), roleInfoBean);

                    if (SdkChannels.isGdtEnabled(context)) {
                        boolean result = true;
                        b.a(
                                null,
                                orderInfo.getProductName(),
                                orderInfo.getProductID(),
                                1,
                                PayChannels.getPayChannel(orderInfo.getPayChannel()),
                                orderInfo.getCurrencyCode(),
                                result, (int) orderInfo.getAmount()
                        );
                        a_2.a(uid);
                    }
                    if (SdkChannels.isKuaishouEnabled(context)) {
                        TurboAgent.onPay(orderInfo.getAmount());
                    }
                    if (SdkChannels.isJrttEnabled(context)) {
                        ActionUtils.onPurchase(
                                "",
                                "",
                                "",
                                1,
                                orderInfo.getPayChannel() + "",
                                "",
                                (int) Math.round(orderInfo.getAmount() * 100),
                                true);
                        GDTAction.setUserUniqueId(uid);
                    }
                }
            }
        }).start();
    }

    /**
     * Links requestPhonePermission to onRequestPermissionsResult, so the value must not clash with
     * other request codes the host Activity handles.
     */
    private final static int REQUEST_CODE_PHONE_PERMISSION = 111;

    /**
     * If the permission is already granted, START_APP is logged at once when isJrttEnabled holds.
     * Otherwise context must be an Activity, because it is cast for the request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission(Context context) {
        List<String> permissionsList = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissionsList.size() == 0) {
            if (SdkChannels.isJrttEnabled(context)) {
                GDTAction.logAction("START_APP");
            }
        } else {
            String[] permissions = new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE_PHONE_PERMISSION);
        }
    }

    /**
     * 角色信息改变上报
     *
     * @param context      上下文
     * @param uid          uid
     * @param uname        uname
     * @param serverID     serverID
     * @param roleID       roleID
     * @param roleName     roleName
     * @param level        level
     * @param score        score
     * @param gameRoleInfo gameRoleInfo
     */
    public void onPlayerInfoChange(final Context context, final String uid, final String uname,
                                   final String serverID, final String roleID, final String roleName,
                                   final int level, final String score, final GameRoleInfo gameRoleInfo) {

        // Logs the role fields, then reports them on a new thread. AnalyAgent gets the level as
        // text, while the gated SDKs get it as a number.
        LogUtils.logInfo("onPlayerInfoChange-->uid--" + uid);
        LogUtils.logInfo("onPlayerInfoChange-->uname--" + uname);
        LogUtils.logInfo("onPlayerInfoChange-->sid--" + serverID);
        LogUtils.logInfo("onPlayerInfoChange-->roleID--" + roleID);
        LogUtils.logInfo("onPlayerInfoChange-->roleName--" + roleName);
        LogUtils.logInfo("onPlayerInfoChange-->level--" + level);
        LogUtils.logInfo("onPlayerInfoChange-->score--" + score);

        // As in onPaymentSuccess, a throwing getter leaves a partly filled bean, and that bean is
        // still reported.
        final RoleInfoBean roleInfoBean = new RoleInfoBean();
        try {
            roleInfoBean.setCreateRoleTime(gameRoleInfo.getCreateRoleTime());
            roleInfoBean.setRoleAccumulatesRecharge(gameRoleInfo.getRoleAccumulatesRecharge());
            roleInfoBean.setRoleCumulativeLoginDays(gameRoleInfo.getRoleCumulativeLoginDays());
            roleInfoBean.setRoleId(gameRoleInfo.getGameRoleID());
            roleInfoBean.setRoleLastLoginTime(gameRoleInfo.getRoleLastLoginTime());
            roleInfoBean.setRoleLevel(gameRoleInfo.getGameRoleLevel() + "");
            roleInfoBean.setRoleName(gameRoleInfo.getGameRoleName());
            roleInfoBean.setRoleRechargeDay(gameRoleInfo.getRoleRechargeDay());
            roleInfoBean.setSid(gameRoleInfo.getServerID());
            roleInfoBean.setsName(gameRoleInfo.getServerName());
            roleInfoBean.setsStartTime(gameRoleInfo.getServerStartTime());
            roleInfoBean.setUid(uid);
            roleInfoBean.setUsername(uname);
            roleInfoBean.setRolePower(gameRoleInfo.getGameRolePower());
        } catch (Exception e) {
            LogUtils.logError("角色信息上报有误（e）-->" + e.getMessage());
            LogUtils.logError("角色信息上报有误（roleInfoBean）-->" + roleInfoBean.toString());
        }

        final String eventName = "game_role_info";
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.setGameRoleInfo(uid, uname, serverID, roleID, roleName, level + "", roleInfoBean);

                if (SdkChannels.isGdtEnabled(context)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", uid);
                        jsonObject.put("user_name", uname);
                        jsonObject.put("game_server_id", serverID);
                        jsonObject.put("game_role_id", roleID);
                        jsonObject.put("game_role_name", roleName);
                        // level is stored as a JSON number, while score is stored as the text it
                        // was given.
                        jsonObject.put("game_role_level", level);
                        jsonObject.put("score", score);
                        a_2.a(eventName, jsonObject);
                        a_2.a(uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // TurboAgent and ActionUtils receive only the level, not the rest of the role
                // data.
                if (SdkChannels.isKuaishouEnabled(context)) {
                    TurboAgent.onGameUpgradeRole(level);
                }
                if (SdkChannels.isJrttEnabled(context)) {
                    ActionUtils.onUpdateLevel(level);
                    GDTAction.setUserUniqueId(uid);
                }

            }
        }).start();
    }

    /**
     * 账号注销上报
     *
     * @param uid   uid
     * @param uname uname
     */
    public void onLogout(final String uid, final String uname) {
        // No context is passed in, so no channel check is possible here; AnalyAgent and a_2 are
        // always called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onLogout(uid, uname);
                String eventName = "logout";

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", uid);
                    jsonObject.put("user_name", uname);
                    a_2.a(eventName, jsonObject);
                    a_2.a((String) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An empty array counts as all granted; only an explicit PERMISSION_DENIED entry makes this
     * return false.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

}
