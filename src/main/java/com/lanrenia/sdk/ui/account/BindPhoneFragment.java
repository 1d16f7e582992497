/*
 * Lets the signed-in user attach a phone number to the account. The get-code button validates the
 * number and opens a captcha dialog that shares one countdown timer. The bind button sends the
 * session token, phone and code to the server. After a successful bind, the user info is fetched
 * again and saved into the session; only then is loading dismissed and the screen left. Each
 * network callback wraps its UI work in post.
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
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.VerifyCodeTimer;
import com.lanrenia.sdk.widget.dialog.DialogManager;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    /**
     * Created on the first valid code request and reused after that, so repeated taps never bind a
     * second timer to the same views.
     */
    private VerifyCodeTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_bind_phone");
    }

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_bind_phone"));
        phoneInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_bind_phone_phone"));
        codeInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_bind_phone_code"));
        getCodeButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_bind_phone_get_code"));
        getCodeButton.setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_bind_phone_bind")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Spaces are removed before anything else, so "138 0000 0000" is checked and sent as
        // "13800000000". Both buttons read the phone from this one value.
        String phone = phoneInput.getText().toString().replace(" ", "").trim();
        // Clicks are told apart by comparing against ids looked up by name, the same names that
        // initViews registered.
        if(v.getId() == ResourceUtils.getIdResId("sdk7477_bind_phone_get_code")){
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShortToast(activity, "请输入您的手机号码！");
                return;
            }
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.showShortToast(activity, "请输入正确的手机号码！");
                return;
            }
            if(countDownTimer == null){
                // 60 000 ms in total with 1 000 ms ticks, which gives 60 ticks.
                countDownTimer = new VerifyCodeTimer(60 * 1000L, 1000L);
                countDownTimer.bind(activity, phoneInput, codeInput, getCodeButton);
            }
            // The captcha dialog receives the "phonebind" scene tag, the shared timer and the
            // cleaned phone. This method itself sends no request.
            DialogManager.getInstance().showCaptcha(activity, "phonebind", countDownTimer, phone);
        } else if(v.getId() == ResourceUtils.getIdResId("sdk7477_bind_phone_bind")){
            // Only a tap that isClickAllowed lets through shows loading and starts a bind request.
            if(CommonUtils.isClickAllowed()){
                showLoading();
                // The loading indicator stays up across both the bind request and the user-info
                // refresh. It is dismissed only in an error callback or after the refresh
                // succeeds.
                ServerApi.getInstance().bindPhone(activity, SessionManager.getInstance().getToken(), phone,
                        codeInput.getText().toString().trim(), new ResponseListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                // The untyped listener hands back Object, and the cast assumes the
                                // success payload is a String. handleSuccess then ignores it.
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

                            public void handleSuccess(String data) {
                                refreshUserInfo();
                            }
                        });
            }
        }
    }

    public static BindPhoneFragment newInstance() {
        Bundle args = new Bundle();
        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the user by the uid held in the session, so the session must already hold a
     * UserInfo. The fresh object is saved before the post, so it is already in place when
     * onBackPressed leaves this screen.
     */
    private void refreshUserInfo() {
        ServerApi.getInstance().getUserInfo(activity, SessionManager.getInstance().getUserInfo().getUid(), new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo obj) {
                SessionManager.getInstance().saveUserInfo(obj);
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToast("绑定成功");
                        activity.onBackPressed();
                    }
                });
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
        });
    }
}
