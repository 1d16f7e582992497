/*
 * Binds a phone number and password to the current account, confirmed with an SMS verification
 * code. The get-code button checks the phone number, then opens a captcha dialog and hands it a
 * countdown timer bound to the phone, code and button views. The bind button sends the session
 * token, phone, password and code to the server. On success it leaves the screen. Server callbacks
 * may arrive off the UI thread, so every view change inside them is posted back through post.
 */
package com.lanrenia.sdk.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.VerifyCodeTimer;
import com.lanrenia.sdk.widget.dialog.DialogManager;

public class AccountUpgradeFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText pwdInput;
    private EditText codeInput;
    private Button   codeButton;
    /**
     * Created on the first valid code request and kept for the fragment's lifetime. Later taps
     * reuse the same countdown instead of starting parallel ones.
     */
    private VerifyCodeTimer countDownTimer;

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_account_upgrade"));
        phoneInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_account_upgrade_phone"));
        pwdInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_account_upgrade_pwd"));
        codeInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_account_upgrade_code"));
        codeButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_account_upgrade_get_code"));
        codeButton.setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_upgrade_bind")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons. Inner spaces are stripped, so an entry typed as "138 0000
        // 0000" becomes "13800000000".
        final String phone = phoneInput.getText().toString().replace(" ","").trim();
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_upgrade_bind")) {

            // Throttles repeated taps so a double tap cannot send two bind requests. The check
            // runs before the loading dialog appears, so a rejected tap leaves no dialog behind.
            if (!CommonUtils.isClickAllowed()) return;

            showLoading();

            // Password and code are only trimmed. The session token identifies the account being
            // upgraded.
            ServerApi.getInstance().setPhonePassword(
                    activity,
                    SessionManager.getInstance().getToken(),
                    phone,
                    pwdInput.getText().toString().trim(),
                    codeInput.getText().toString().trim(),

                    new ResponseListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The result is cast to String, but showSuccess shows fixed text and
                            // ignores it.
                            showSuccess((String) obj);
                        }

                        @Override
                        public void onError(final String error) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    showToast(error);
                                }
                            });
                        }

                        public void showSuccess(final String obj) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();

                                    showToast("绑定成功");
                                    // Back is pressed only after the loading dialog is dismissed,
                                    // so this screen closes once the bind succeeds.
                                    activity.onBackPressed();
                                }
                            });

                        }
                    });
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_upgrade_get_code")) {

            // Both checks return before the timer is created or the captcha opens, so an invalid
            // number never starts a countdown.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShortToast(activity, "请输入您的手机号码！");
                return;
            }

            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.showShortToast(activity, "请输入正确的手机号码！");
                return;
            }
            if (countDownTimer == null) {
                // The timer runs 60 000 ms in total with a 1 000 ms tick, which is 60 one-second
                // ticks.
                countDownTimer = new VerifyCodeTimer(1 * 60 * 1000, 1000);
                countDownTimer.bind(activity, phoneInput, codeInput, codeButton);
            }

            // The dialog receives the timer, the phone and the "accountupgrade" tag, so the code
            // request and the countdown are driven from there rather than from this fragment.
            DialogManager.getInstance().showCaptcha(activity, "accountupgrade", countDownTimer, phone);
        }
    }

    public static AccountUpgradeFragment newInstance() {

        Bundle args = new Bundle();

        AccountUpgradeFragment fragment = new AccountUpgradeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_account_upgrade");
    }
}
