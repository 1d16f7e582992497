/*
 * Registers a new account, optionally prefilled with random credentials, then either opens
 * real-name verification or shows a completion screen inside the parent LoginFragment. initViews
 * binds the views and checkbox listeners, then calls autoFillRandomAccount, which fills the fields
 * only while IS_ALREADY_REGISTER is false. A register click sends the trimmed inputs to
 * registerAccount. On success the session gets username, uid and auth, and fetchUserInfo gets the
 * real-name state, calls routeAfterRegister, and then saves the credentials and both checkbox
 * preferences. finishRegister sets IS_REGISTER_SUCCESS and hands the current field text to
 * LoginCompleteFragment.
 */
package com.lanrenia.sdk.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.data.AccountUtils;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.LoginCompleteFragment;
import com.lanrenia.sdk.ui.LoginFragment;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 注册页面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;

    private CheckBox autoLoginBox;
    private CheckBox savePasswordBox;

    private Button registerButton;


    private ImageView refreshIcon;
    private ImageView clearIcon;
    private ImageView eyeIcon;


    /**
     * A new animation is loaded on every refresh click and kept here.
     */
    private Animation refreshAnimation;


    /**
     * Both start true and change only in the checkbox listeners or through setChecked in
     * autoFillRandomAccount. They are read when the user info response arrives.
     */
    private boolean rememberPassword = true;
    private boolean autoLogin = true;


    /**
     * 随机生成账号和密码
     */
    private String generateRandomAccount() {
        // Draws four letters by index 0–25 from the letters string, then appends
        // nextInt(9000)+1000, a number from 1000 to 9999. The result is always eight characters:
        // draws 2, 0, 19, 18 and 234 give "cats1234".
        Random random = new SecureRandom();
        StringBuffer account = new StringBuffer();


        String letters = "abcdefghigklmnopqrstuvwxyz";
        for (int i = 0; i < 4; i++) {
            int number = random.nextInt(26);
            account.append(letters.charAt(number));
        }
        return account.toString() + (random.nextInt(9000) + 1000);
    }

    private String generateRandomPassword() {
        // Four letters from index draws 0–25, followed by four digits 0–9, always in that order,
        // for eight characters such as "cats0429". A new SecureRandom is created on each call.
        Random random = new SecureRandom();
        StringBuffer password = new StringBuffer();


        String letters = "abcdefghigklmnopqrstuvwxyz";
        for (int i = 0; i < 4; i++) {
            int number = random.nextInt(26);
            password.append(letters.charAt(number));
        }

        String digits = "0123456789";
        for (int i = 0; i < 4; i++) {
            int number = random.nextInt(10);
            password.append(digits.charAt(number));
        }

        return password.toString();
    }


    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_login_register");
    }

    @Override
    protected void initViews() {
        // The shared header shows this screen's title, and its close button is hidden.
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_login_register"));
        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setVisibility(View.GONE);

        //checkBox 设置
        savePasswordBox = (CheckBox) findView(ResourceUtils.getIdResId("sdk7477_login_account_save_password"));//保存密码
        autoLoginBox = (CheckBox) findView(ResourceUtils.getIdResId("sdk7477_login_account_auto_login"));//自动登录


        accountInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_login_account_account"));
        passwordInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_login_account_psd"));

        registerButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_login_account_register"));
        refreshIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_login_account_refresh"));
        clearIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_login_account_clear"));
        eyeIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_login_account_eye"));

        clearIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        // All five clickable views share onClick, which tells them apart by resolved id.
        findView(ResourceUtils.getIdResId("sdk7477_login_account_register_forget_pwd")).setOnClickListener(this);//忘记密码

        // checkBox checked 和 unchecked 事件监听

        //设置自动登录
        autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoLogin = true;
                } else {
                    autoLogin = false;
                }
            }
        });

        //设置记住密码
        savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rememberPassword = true;
                } else {
                    rememberPassword = false;
                }
            }
        });


        // Runs on every initViews, so the prefill is repeated whenever the view is rebuilt while
        // the preference is still false.
        autoFillRandomAccount();//自动为账号密码输入框填入一个随机的用户名和密码


    }

    /**
     * Also called by the refresh button. When IS_ALREADY_REGISTER is true it does nothing: the
     * fields keep their text and the boxes keep their state.
     */
    public void autoFillRandomAccount() {


        //1.判断是否为第一次进入注册页面（标识：是否已经注册成功了一个用户）
        if (!PrefsUtils.getBoolean(activity, "IS_ALREADY_REGISTER", false)) {

            showLoading();
            //2.自动随机生成一个密码和账号，并填入输入框  并且自动勾选保存密码和自动登录两个选框
            autoLoginBox.setChecked(true);
            savePasswordBox.setChecked(true);

            // The account field gets the four-letters-then-four-digits string, with the cursor
            // moved to its end. The password field gets the letters-then-1000–9999 string.
            accountInput.setText(generateRandomPassword());
            accountInput.setSelection(accountInput.length());

            passwordInput.setText(generateRandomAccount());//密码和账号字母数字反着填

            dismissLoading();
        }


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_register")) {//注册按钮点击

            if (CommonUtils.isClickAllowed()) {// 防止快速点击多次
                //调用注册接口

                ServerApi.getInstance().registerAccount(activity, accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(), "", "", new ResponseListener<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult data) {

                        // The registration is reported to AnalysisHelper as soon as the server
                        // accepts it, before the real-name check and before any credentials are
                        // saved.
                        AnalysisHelper.getInstance().onRegister(activity, data.getUid(), data.getUsername());

                        SessionManager.getInstance().setUsername(data.getUsername());
                        SessionManager.getInstance().getUserInfo().setUid(data.getUid());
                        SessionManager.getInstance().saveAuth(data.getAuth());

                        //调用获取用户信息接口，获取用户实名制认证状态
                        fetchUserInfo(data, passwordInput.getText().toString().trim());
                    }

                    @Override
                    public void onError(final String error) {
                        // Only a toast is posted; no loading indicator was shown for this request,
                        // so none needs dismissing.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(error);
                            }
                        });


                    }
                });
            }

        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_refresh")) {//刷新按钮点击

            //播放旋转动画
            refreshAnimation = AnimationUtils.loadAnimation(activity, ResourceUtils.getAnimResId("sdk7477_route_refresh"));
            // The animation always plays. The fields change only if autoFillRandomAccount's
            // preference check passes; otherwise the click just spins the icon.
            refreshIcon.startAnimation(refreshAnimation);
            autoFillRandomAccount();

        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_clear")) {//账号输入框小叉
            // Both fields are cleared together.
            accountInput.setText("");
            passwordInput.setText("");
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_eye")) {//眼睛点击

            // An exact match on the bare password variation, so the branches alternate between the
            // bare variation and the variation combined with TYPE_CLASS_TEXT, swapping the icon
            // each time.
            if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {//明文则切换为密文
                //设置EditText文本为隐藏密码
                eyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {//密文则切换为明文
                //设置EditText文本为可见的
                eyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }


        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_register_forget_pwd")) {//忘记密码

            //跳转到忘记密码网页
            Intent intent = new Intent(activity, SDKActivity.class);
            // Same extras and bundle as the login screen's forgotten-password link, all aimed at
            // the WebFragment hosted in SDKActivity.
            intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
            Bundle bundle = new Bundle();
            bundle.putString("KEY_FRAGMENT_WEB_URL", "http://support.example/wap/findpwd?platform=app");
            bundle.putString("KEY_FRAGMENT_WEB_TITLE", getString(ResourceUtils.getStringResId("sdk7477_forget_password")));//忘记密码
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Attaches an empty arguments bundle that this class never reads.
     */
    public static RegisterFragment newInstance() {

        Bundle args = new Bundle();

        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * With login_fcm on and no real-name status, both branches pass "register", the login result,
     * the account text and the password. They differ only in the boolean, which always equals
     * getDefault_idcard_fcm(). Otherwise it goes straight to finishRegister.
     */
    private void routeAfterRegister(final UserInfo userInfo, final LoginResult loginResult, final String password) {

        if (SessionManager.getInstance().getConfig().getLogin_fcm()) {//登录防沉迷

            if (!userInfo.isRealName()) {
                if (SessionManager.getInstance().getConfig().getDefault_idcard_fcm()) {
                    activity.showFragment(RealNameFragment.newInstance("register", true, loginResult, null, null, accountInput.getText().toString().trim(), password));
                } else {
                    activity.showFragment(RealNameFragment.newInstance("register", false, loginResult, null, null, accountInput.getText().toString().trim(), password));
                }

            } else {//无需实名认证时直接完成注册
                finishRegister(loginResult);
            }
        } else {
            finishRegister(loginResult);
        }

    }

    private void finishRegister(final LoginResult loginResult) {
        //注册成功之后跳到完成界面
        PrefsUtils.putBoolean(activity, "IS_REGISTER_SUCCESS", true);


        post(new Runnable() {
            @Override
            public void run() {

                // The parent is cast to LoginFragment, so a parent of any other type throws here.
                // With no parent nothing is shown. LoginCompleteFragment gets the field text as it
                // is when the runnable runs, plus the auth and uid.
                if (getParentFragment() != null) {
                    ((LoginFragment) getParentFragment()).showFragment(LoginCompleteFragment.newInstance(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(), loginResult.getAuth(), loginResult.getUid()));
                }


            }
        });


    }


    /**
     * Routing comes before the saving steps. On error the user only sees a toast, and the session
     * values set in onClick's success remain.
     */
    private void fetchUserInfo(final LoginResult loginResult, final String password) {
        ServerApi.getInstance().getUserInfo(activity, loginResult.getUid(), new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                routeAfterRegister(data, loginResult, password);

                //保存登录信息
                if (rememberPassword) {
                    data.setPassword(password);
                } else {
                    data.setPassword("");
                }
                data.setAuth(loginResult.getAuth());

                SessionManager.getInstance().saveUserInfo(data);
                AccountUtils.saveAccount(loginResult.getUsername(), data.getPassword());

                // Both preferences are written only after user info succeeds.
                PrefsUtils.putBoolean(activity, "IS_AUTO_LOGIN", autoLogin);
                PrefsUtils.putBoolean(activity, "IS_SAVE_PWD", rememberPassword);
            }

            @Override
            public void onError(String error) {
                LogUtils.logDebug("获取用户信息失败-->" + error);
                showToast(error);
            }
        });
    }


}
