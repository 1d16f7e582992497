/*
 * Resets the password by phone. The get-code button validates the number and opens a captcha
 * dialog tagged "modifypwd", which shares a countdown timer created on first use. The commit
 * button sends the phone, new password and code without a session token. A link swaps back to the
 * old-password change screen, and an eye icon toggles the new password's visibility. Unlike the
 * change screen, a successful reset only toasts and dismisses loading; the screen stays open.
 */
package com.lanrenia.sdk.ui.account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.VerifyCodeTimer;
import com.lanrenia.sdk.widget.dialog.DialogManager;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText newPasswordInput;
    private Button getCodeButton;
    private ImageView newPasswordEye;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_change_pwd_2");
    }

    /**
     * Created on the first valid code request and reused after that, so only one countdown is ever
     * bound to these views.
     */
    private VerifyCodeTimer countDownTimer;

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_find_pwd"));
        findView(ResourceUtils.getIdResId("sdk7477_change_pwd_to_old_pwd")).setOnClickListener(this);
        phoneInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_2_phone"));
        codeInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_2_code"));
        newPasswordInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_2_new_pwd"));
        getCodeButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_2_get_code"));
        newPasswordEye = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_2_new_pwd_eye"));
        getCodeButton.setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_change_pwd_2_commit")).setOnClickListener(this);
        newPasswordEye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_to_old_pwd")) {
            replaceFragment(ChangePasswordFragment.newInstance());
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_2_commit")) {
            // Only a tap that isClickAllowed lets through shows loading and sends the reset
            // request.
            if (CommonUtils.isClickAllowed()) {
                showLoading();
                // The phone is stripped of spaces as on the code request. The arguments go in the
                // order phone, new password, code.
                ServerApi.getInstance().findPassword(activity, phoneInput.getText().toString().replace(" ", "").trim(),
                        newPasswordInput.getText().toString().trim(), codeInput.getText().toString().trim(), new ResponseListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleSuccess((String) obj);
                            }

                            @Override
                            public void onError(final String msg) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showToast(msg);
                                    }
                                });
                            }

                            // The payload is ignored and nothing navigates away, so the user stays
                            // on this screen with the fields still filled.
                            public void handleSuccess(String data) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showToast("修改成功");
                                    }
                                });
                            }
                        });
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_2_get_code")) {
            // Spaces are removed before validation, so "138 0000 0000" is checked and sent as
            // "13800000000".
            String phone = phoneInput.getText().toString().replace(" ", "").trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShortToast(activity, "请输入您的手机号码！");
                return;
            }
            // Emptiness is checked before format, so an empty field gets its own prompt rather
            // than the invalid-number one.
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.showShortToast(activity, "请输入正确的手机号码！");
                return;
            }
            if (countDownTimer == null) {
                // 60 000 ms in total with 1 000 ms ticks, which gives 60 ticks.
                countDownTimer = new VerifyCodeTimer(60 * 1000L, 1000L);
                countDownTimer.bind(activity, phoneInput, codeInput, getCodeButton);
            }
            // The captcha dialog receives the "modifypwd" scene tag, the shared timer and the
            // cleaned number. This method itself sends no request.
            DialogManager.getInstance().showCaptcha(activity, "modifypwd", countDownTimer, phone);
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_2_new_pwd_eye")) {
            // The bare password variation shows the text; with the text class added it is hidden.
            if (newPasswordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                // Exact match on 0x80, which means visible. The hidden form is 0x81 (class 0x1
                // plus variation 0x80), so it takes the else branch, and any other starting type
                // does too.
                newPasswordEye.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                newPasswordEye.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    public static ResetPasswordFragment newInstance() {
        Bundle args = new Bundle();
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
