/*
 * Routes the SDK's entry points and activity lifecycle calls to helper singletons. SessionManager
 * decides whether a user is logged in and supplies uid and username. AnalysisHelper gets the
 * analytics events. FloatBallHelper draws the float ball, and the login, payment and init helpers
 * do the remaining work. The ball is shown on resume only when logged in, released on pause and
 * hidden on stop. Most methods cast the Context to Activity, so callers must pass an Activity.
 */
package com.lanrenia.sdk.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.bean.AppInitParams;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.InitParams;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.FloatBallHelper;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.helper.PaymentLauncher;
import com.lanrenia.sdk.helper.SDKInitializer;
import com.lanrenia.sdk.util2.ChannelUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.SdkChannels;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.dialog.DialogManager;
import com.lanrenia.sdk.widget.dialog.MessageDialog;

/**
 * @description: 默认实现sdk代理类
 */

public class DefaultSdkDelegate extends SdkDelegate {
    /**
     * When no user is logged in, this only shows a toast, and neither the logout notifier nor
     * LoginHelper runs. Otherwise the game's logout listener is told of success before
     * LoginHelper.logout runs.
     */
    @Override
    public void logout(Context context) {
        if (!SessionManager.getInstance().isLogin()){
            ToastUtils.showShortToast(context, "用户未登录");
            return;
        }

        SDK7477Notifier.getInstance().getLogoutNotifier().onSuccess();
        LoginHelper.getInstance().logout((Activity)context);
    }

    /**
     * Releasing the ball and clearing the shown flag here means onResume decides afresh, from the
     * login state, whether to draw it again.
     */
    @Override
    public void onPause(final Context context) {
        super.onPause(context);
        FloatBallHelper.getInstance().releaseBall((Activity) context);
        SessionManager.getInstance().setFloatBallShown(false);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        AnalysisHelper.getInstance().onResume(context);
        if (SessionManager.getInstance().isLogin()){
            showFloatBall(context);
        }
    }

    /**
     * The analytics pause is sent on stop rather than on pause, while the analytics resume is sent
     * on resume.
     */
    @Override
    public void onStop(Context context) {
        super.onStop(context);
        AnalysisHelper.getInstance().onPause(context);
        hideFloatBall(context);
    }

    /**
     * The login check guards the uid and username reads from SessionManager's user info below.
     * Role data is only forwarded, together with an empty string in one argument slot.
     */
    @Override
    public void reportRoleInfo(Context context, GameRoleInfo gameRoleInfo) {
        if (!SessionManager.getInstance().isLogin()){
            ToastUtils.showShortToast(context, "用户未登录");
            return;
        }
        LogUtils.logDebug("角色信息上报"+gameRoleInfo.toString());
        AnalysisHelper.getInstance().onPlayerInfoChange(context,
                SessionManager.getInstance().getUserInfo().getUid(),
                SessionManager.getInstance().getUserInfo().getUsername(),
                gameRoleInfo.getServerID(),
                gameRoleInfo.getGameRoleID(),
                gameRoleInfo.getGameRoleName(),
                gameRoleInfo.getGameRoleLevel(),
                "", gameRoleInfo);
    }

    /**
     * Each channel check is independent, so a channel string containing several markers sets
     * several flags. Flags are only ever set to true here, never cleared.
     */
    @Override
    public void init(Application application, AppInitParams initParams) {

        if (ChannelUtils.getChannel(application).contains(SdkChannels.kuaishou)){
            SessionManager.getInstance().setKuaishouChannel(true);
        }
        if (ChannelUtils.getChannel(application).contains(SdkChannels.jrtt)){
            SessionManager.getInstance().setJrttChannel(true);
        }
        if (ChannelUtils.getChannel(application).contains(SdkChannels.gdt)){
            SessionManager.getInstance().setGdtChannel(true);
        }

        //初始化第三方数据模块
        AnalysisHelper.getInstance().init(application, initParams);

    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        AnalysisHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * The close button reports cancel. The confirm button reports success, sends the analytics
     * exit event, then goes to the home screen and ends the process. Each notifier call catches
     * NullPointerException, so a missing exit listener does not stop the exit steps that follow.
     */
    @Override
    public void showExitDialog(final Context context) {

        DialogManager.getInstance().showMessageDialog(context, "退出游戏",
                "您确定要退出？", true, true,
                "确定退出", "返回游戏", new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onClose() {
                        //点击关闭
                        try {
                            SDK7477Notifier.getInstance().getExitNotifier().onCancel();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAgain() {
                        //点击确定退出
                        try {
                            SDK7477Notifier.getInstance().getExitNotifier().onSuccess();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        AnalysisHelper.getInstance().onExitApp(context,
                                SessionManager.getInstance().getUserInfo().getUid(),
                                SessionManager.getInstance().getUserInfo().getUsername());
                        // ECLAIR_MR1 is API 7, so the home intent and System.exit run only on API
                        // 8 and above. On older devices the dialog reports exit but the process
                        // keeps running.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            // FLAG_ACTIVITY_NEW_TASK lets the home intent start from whatever
                            // Context was passed, not only from an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            System.exit(0);
                        }
                    }
                });
    }

    /**
     * Runs on each activity creation, so AnalysisHelper must tolerate repeated initThirdPartySdks
     * calls.
     */
    @Override
    public void onActivityCreate(Context context, Bundle savedInstanceState) {
        AnalysisHelper.getInstance().initThirdPartySdks(context);
    }

    @Override
    public void pay(Context context, GameRoleInfo gameRoleInfo, OrderInfo orderInfo) {
        PaymentLauncher.getInstance().pay(context, gameRoleInfo, orderInfo);
    }

    @Override
    public void initSdk(Context context, InitParams initParams) {
        SDKInitializer.getInstance().init(context, initParams);
    }

    /**
     * Delegates to LoginHelper.loginNormal with the context cast to Activity.
     */
    @Override
    public void openUserCenter(Context context) {
        LoginHelper.getInstance().loginNormal((Activity) context);
    }

    /**
     * Both float ball helpers cast context to Activity.
     */
    public void hideFloatBall(Context context) {
        FloatBallHelper.getInstance().hideFloatBall((Activity) context);
    }

    /**
     * Called from onResume only after the login check.
     */
    public void showFloatBall(Context context) {
        FloatBallHelper.getInstance().showFloatBall((Activity) context);
    }
}
