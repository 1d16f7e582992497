/*
 * Phone and SMS-code login page. The get-code button checks the number, creates one countdown on
 * first use and opens the captcha dialog. The login button sends the phone and code; on success
 * the session is stored and the user info fetched. When login anti-addiction is on and the user is
 * not real-name verified, the real-name page is pushed; otherwise finishLogin reports the login
 * and closes the host activity. The loading dialog covers only the login request.
 */
package com.lanrenia.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.LoginNetResult;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.VerifyCodeTimer;
import com.lanrenia.sdk.widget.dialog.DialogManager;

/**
 * 手机验证码登录
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private VerifyCodeTimer countDownTimer;

    public static PhoneLoginFragment newInstance() {

        // The page keeps nothing in its arguments.
        Bundle args = new Bundle();

        PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        // The title bar is set up by hand and its close button hidden, so this page has no
        // title-bar way back.
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_login_phone"));
        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setVisibility(View.GONE);

        phoneInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_login_phone_phone"));
        codeInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_login_phone_code"));
        getCodeButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_login_phone_get_code"));
        getCodeButton.setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_login_phone_login")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read for both buttons; every space is removed, so "138 0000 0000" becomes "13800000000".
        String phone = phoneInput.getText().toString().replace(" ", "").trim();
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_phone_get_code")) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShortToast(activity, "请输入您的手机号码！");
                return;
            }
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.showShortToast(activity, "请输入正确的手机号码！");
                return;
            }
            // Created on the first valid request and reused after, so later taps bind no new
            // timer: 60,000 ms in 1,000 ms ticks.
            if (countDownTimer == null) {
                countDownTimer = new VerifyCodeTimer(60 * 1000L, 1000L);
                countDownTimer.bind(activity, phoneInput, codeInput, getCodeButton);
            }
            // "phonelogin" is the SMS scene of this flow.
            DialogManager.getInstance().showCaptcha(activity, "phonelogin", countDownTimer, phone);
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_phone_login")) {
            if (CommonUtils.isClickAllowed()) {//防止快速重复点击
                login(phone, codeInput.getText().toString().trim());
            }
        }
    }

    private void login(String phone, String code) {
        // Dismissed on both paths: on success before the user-info request starts, on error
        // through a posted task.
        showLoading();
        // login_type "1": login by SMS code, so no password is sent.
        ServerApi.getInstance().loginByPhoneCode(activity, phone, code, "1", "", new ResponseListener<LoginNetResult>() {
            @Override
            public void onSuccess(LoginNetResult data) {

                LogUtils.logInfo(data.toString());

                LoginResult loginResult = new LoginResult();
                loginResult.setAuth(data.getAuth());
                // The result carries the tcpuid, which fetchUserInfo then queries with; the
                // session's user info below gets uid instead.
                loginResult.setUid(data.getTcpuid());
                loginResult.setUsername(data.getUsername());

                dismissLoading();

                SessionManager.getInstance().setUsername(data.getUsername());
                SessionManager.getInstance().getUserInfo().setUid(data.getUid());
                // The auth is in the session before the user-info request starts.
                SessionManager.getInstance().saveAuth(data.getAuth());

                //调用获取用户信息接口，获取用户实名制认证状态
                fetchUserInfo(loginResult);
            }

            @Override
            public void onError(String error) {
                showToast(error);
                // Posted after the toast; dismissLoading then switches to the main thread itself.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
    }

    private void routeAfterLogin(UserInfo userInfo, LoginResult loginResult) {

        // Reads the server config held by the session; with the flag off, every login finishes
        // here.
        if (SessionManager.getInstance().getConfig().getLogin_fcm()) {//登录防沉迷

            if (!userInfo.isRealName()) {

                // The login is not finished here; the real-name page is pushed with the login
                // result.
                activity.showFragment(RealNameFragment.newInstance("phoneLogin", SessionManager.getInstance().getConfig().getDefault_idcard_fcm(), loginResult, null, null, "", ""));

            } else {//无需实名认证时直接完成登录
                finishLogin(loginResult);
            }
        } else {
            finishLogin(loginResult);
        }

    }

    private void finishLogin(final LoginResult loginResult) {

        // The reports and the finish run on the main thread after the current message.
        // getActivity() is checked because the page may be detached by then, while the activity
        // field still holds the host.
        post(new Runnable() {
            @Override
            public void run() {
                AnalysisHelper.getInstance().onPhoneLogin(activity, loginResult.getUid(), loginResult.getUsername());
                LoginHelper.getInstance().onLoginSuccess(activity, loginResult);


                if (getActivity() != null) {
                    getActivity().finish();
                }


            }
        });

    }

    private void fetchUserInfo(final LoginResult loginResult) {
        ServerApi.getInstance().getUserInfo(activity, loginResult.getUid(), new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {

                // Routing comes before saving; finishLogin only posts its work, so when this
                // callback runs on the main thread the save below is done first.
                routeAfterLogin(data, loginResult);

                //保存登录信息
                data.setAuth(loginResult.getAuth());
                // The auth from the login response is copied in, so the saved info holds it.
                SessionManager.getInstance().saveUserInfo(data);
            }

            @Override
            public void onError(String error) {
                // On failure the session already holds the login, but the page stays open and no
                // routing happens.
                LogUtils.logDebug("获取用户信息失败-->" + error);
                showToast(error);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_login_phone");
    }
}
