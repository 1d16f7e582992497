/*
 * Creates and shows the SDK's dialogs and sends SMS verification codes. getInstance lazily builds
 * one shared instance with double-checked locking on a volatile field. showCaptcha reads the
 * session config to decide whether the user must first pass a CaptchaDialog. Either way the
 * request ends in sendVerifyCode, whose CaptchaSendCallback shows the outcome as a toast on the UI
 * thread and starts the countdown timer only on success.
 */
package com.lanrenia.sdk.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.VerifyCodeTimer;

public class DialogManager {
    /**
     * volatile makes the fully constructed instance visible to threads that pass the
     * unsynchronized null check.
     */
    private volatile static DialogManager instance;
    /**
     * Holds only the most recent loading dialog; showLoading replaces it, so dismissLoading closes
     * the latest one and leaves any earlier one open.
     */
    private LoadingDialog loadingDialog;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {

                if (instance == null) {

                    instance = new DialogManager();


                }

            }


        }

        return instance;

    }

    private DialogManager() {
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showMessageDialog(Context context, String title, String msg, boolean showMessage, boolean showClose, String again, String close, MessageDialog.MessageDialogListener listener) {
        MessageDialog messageDialog = new MessageDialog(context, title, msg, showMessage, showClose, again, close, listener);
        messageDialog.show();
    }

    /**
     * context must be an Activity, because both branches cast it for sendVerifyCode. With the
     * switch on, the code is sent only after the user confirms the captcha and carries the typed
     * text. With it off, the code is sent at once with an empty captcha code.
     */
    public void showCaptcha(final Context context, final String source, final VerifyCodeTimer timer, final String phone) {

        Log.d("图形验证码", SessionManager.getInstance().getConfig().getCaptcha_switch() + "");
        if (SessionManager.getInstance().getConfig().getCaptcha_switch()) {

            new CaptchaDialog(context, new CaptchaDialog.CaptchaConfirmListener() {
                @Override
                public void onConfirm(String code) {
                    sendVerifyCode((Activity) context, source, timer, phone, code);

                }
            }).show();

        } else {
            sendVerifyCode((Activity) context, source, timer, phone, "");
        }

    }

    public void showLoading(Context context, String msg) {
        loadingDialog = new LoadingDialog(context, msg);
        loadingDialog.show();
    }

    public void showGiftCode(Context context, String code) {
        new GiftCodeDialog(context, code).show();
    }

    public void showNotice(Context context, BulletinBean bulletin) {
        new NoticeDialog(context, bulletin).show();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(final Activity activity, String source, final VerifyCodeTimer timer, String phone, String code) {

        ServerApi.getInstance().sendSmsCode(activity, source, phone, code, new CaptchaSendCallback(this, activity, timer));

    }

    /**
     * As a static nested class it keeps only the activity and timer. Server callbacks may arrive
     * off the UI thread, so both outcomes switch to it through runOnUiThread before touching
     * toasts or the timer.
     */
    static class CaptchaSendCallback implements ResponseListener {

        final Activity activity;

        final VerifyCodeTimer timer;

        CaptchaSendCallback(DialogManager mgr, Activity activity, VerifyCodeTimer timer) {
            this.activity = activity;
            this.timer = timer;
        }

        @Override
        public void onSuccess(Object data) {
            showSuccess((String) data);
        }

        @Override
        public void onError(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(activity, message);
                }
            });
        }

        public void showSuccess(String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToastUtils.showShortToast(activity, "验证码发送成功");
                    // The countdown starts only after the server accepts the send; the error path
                    // shows the server message and leaves the timer alone.
                    timer.startCountdown();
                }
            });
        }
    }
}
