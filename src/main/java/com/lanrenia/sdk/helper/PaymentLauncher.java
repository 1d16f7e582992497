/*
 * Routes a game's payment request to one of three SDKActivity screens: a real-name verification
 * dialog, a native pay fragment, or a full-screen web page built from a signed URL. pay checks
 * login and the stored ID card, then uses two server config switches to choose the screen. The
 * launch helpers post on a main-thread Handler that pay creates and stores in a shared field, so
 * they rely on pay having run first. Each launch waits 3000 ms when a Cocos2d-x activity class is
 * present and 1 ms otherwise, and it adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity.
 */
package com.lanrenia.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrenia.sdk.SdkError;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.HttpManager;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ActivityUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PaymentLauncher {

    private static volatile PaymentLauncher instance;
    /**
     * Replaced on every pay call. It is bound to the main looper, so the delayed launches run on
     * the UI thread whichever thread called pay.
     */
    private Handler handler;

    private PaymentLauncher() {
    }

    /**
     * Double-checked locking. The volatile field makes the constructed instance visible to other
     * threads at the unsynchronized first check.
     */
    public static PaymentLauncher getInstance() {
        if (instance == null) {
            synchronized (PaymentLauncher.class) {
                if (instance == null) {
                    instance = new PaymentLauncher();
                }
            }
        }
        return instance;
    }

    // Shows real-name verification first when required, otherwise the payment page
    public void pay(final Context context, final GameRoleInfo roleInfo, final OrderInfo orderInfo) {
        // Created before the login check, so it is always set by the time the launch helpers below
        // post to it.
        handler = new Handler(Looper.getMainLooper());

        if (!SessionManager.getInstance().isLogin()) {
            ToastUtils.showShortToast(context, "用户未登录");
            return;
        }

        // An empty ID card means the user has no real-name record; whether that blocks the pay
        // screens depends on the pay_fcm switch checked next.
        if (TextUtils.isEmpty(SessionManager.getInstance().getUserInfo().getId_card())) {
            // With pay_fcm on, the real-name dialog replaces any pay screen. It is passed the
            // role, the order, the "pay" type and the force setting.
            if (SessionManager.getInstance().getConfig().getPay_fcm()) {
                // 3000 ms when the Cocos2d-x activity class can be loaded, else 1 ms; both launch
                // helpers use the same rule.
                long delay = isCocosGame() ? 3000 : 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SDKActivity.class);
                        intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
                        intent.putExtra("KEY_CANCELABLE", false);
                        intent.putExtra("KEY_FRAGMENT_TAG", "RealNameFragment");
                        intent.putExtra("type", "pay");
                        intent.putExtra("GAME_INFO", roleInfo);
                        intent.putExtra("ORDER_INFO", orderInfo);
                        // The force setting is read from config when the delayed launch runs, not
                        // when pay was called.
                        intent.putExtra("isforce", SessionManager.getInstance().getConfig().getDefault_idcard_fcm());

                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in its
                        // own task.
                        if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        ActivityUtils.startActivityWithTransition(context, intent,
                                ResourceUtils.getAnimResId("sdk7477_fade_in"),
                                ResourceUtils.getAnimResId("sdk7477_fade_out"));
                    }
                }, delay);
            } else {
                // Unverified users with pay_fcm off reach the same choice as verified users:
                // pay_type true opens the web page, and false opens the native fragment.
                if (SessionManager.getInstance().getConfig().getPay_type()) {
                    launchWebPay(context, roleInfo, orderInfo);
                } else {
                    launchPayFragment(context, roleInfo, orderInfo);
                }
            }
        } else {
            if (SessionManager.getInstance().getConfig().getPay_type()) {
                launchWebPay(context, roleInfo, orderInfo);
            } else {
                launchPayFragment(context, roleInfo, orderInfo);
            }
        }
    }

    /**
     * Opens the non-cancelable PayFragment dialog, passing the order and role as Serializable
     * extras under the ARG_ keys.
     */
    private void launchPayFragment(final Context context, final GameRoleInfo roleInfo, final OrderInfo orderInfo) {

        long delay = isCocosGame() ? 3000 : 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "PayFragment");

                Bundle extras = new Bundle();
                extras.putSerializable("ARG_ORDERINFO", orderInfo);
                extras.putSerializable("ARG_GAMEROLEINFO", roleInfo);
                intent.putExtras(extras);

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
     * Opens the full-screen WebFragment. Its URL is built from the session token, the app id saved
     * by SDKInitializer.init, the role's server id and the order fields.
     */
    private void launchWebPay(final Context context, final GameRoleInfo roleInfo, final OrderInfo orderInfo) {

        long delay = isCocosGame() ? 3000 : 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");

                Bundle extras = new Bundle();
                // Every value here is read when the delayed task runs, so a token or app id
                // changed during the delay is the one used.
                Map<String, Object> payParams = new HashMap<String, Object>();
                payParams.put("auth", SessionManager.getInstance().getToken());
                payParams.put("appid", PrefsUtils.getString(context, "7477_appid"));
                payParams.put("serverid", roleInfo.getServerID());
                payParams.put("paymoney", orderInfo.getAmount());
                payParams.put("out_orderid", orderInfo.getcPOrderID());
                payParams.put("goods_name", orderInfo.getProductName());
                payParams.put("param", orderInfo.getExtrasParams());
                // The whole order and role objects are passed alongside the URL.
                extras.putSerializable("PAY_ORDER_INFO", orderInfo);
                extras.putSerializable("PAY_GAME_INFO", roleInfo);
                // HttpManager turns the parameter map into a signed URL on the fixed pay endpoint;
                // the result is passed as the web fragment's URL extra.
                extras.putString("KEY_FRAGMENT_WEB_URL",
                        HttpManager.getInstance().buildSignedUrl(context, "https://api.m.gamesdk.example/pay/wap", payParams));
                extras.putString("KEY_FRAGMENT_WEB_TITLE", "");
                intent.putExtras(extras);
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
     * Detects a Cocos2d-x game by loading its activity class by name; a failed lookup is logged at
     * info level and returns false. The lookup is repeated on each call.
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


}
