/*
 * Lets a user sign in with an account name and password, then either opens a real-name screen or
 * completes the login. initViews wires the buttons. It fills the account field with the last
 * account, and also fills that account's stored password when the IS_SAVE_PWD preference is true.
 * It also builds a popup of saved accounts. A login click calls login, whose success stores
 * username, uid and auth in SessionManager and then calls fetchUserInfo. That callback first calls
 * routeAfterLogin, then saves the password (or an empty one), the auth and both checkbox
 * preferences.
 */
package com.lanrenia.sdk.ui.login;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.data.AccountUtils;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.LoginNetResult;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.CommonUtils;

import java.util.List;

public class LoginAccountFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox savePasswordBox;
    private CheckBox autoLoginBox;

    private ImageView eyeIcon;
    private ListPopupWindow accountPopup;

    /**
     * Both flags start true whatever the boxes' initial state and change only in the checkbox
     * listeners. They are read when the user info response arrives, so toggling a box while the
     * request is running still changes what gets saved.
     */
    private boolean rememberPassword = true;
    private boolean autoLogin = true;

    @Override
    public void onClick(View v) {
        // Each view id is resolved by resource name at click time and compared in turn. A view
        // matching none of the three ids is ignored.
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_login")) {

            if (CommonUtils.isClickAllowed()) {//防止快速重复点击
                // A click refused by isClickAllowed sends nothing. Both inputs are trimmed, so
                // surrounding whitespace is never sent to the server.
                login(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
            }

        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_forget")) {

            //跳转到忘记密码网页
            Intent intent = new Intent(activity, SDKActivity.class);
            // These extras tell SDKActivity which theme to use, whether it can be cancelled and
            // which fragment to host, chosen by tag. The page URL and title go in a separate
            // bundle that putExtras merges in.
            intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
            Bundle bundle = new Bundle();
            bundle.putString("KEY_FRAGMENT_WEB_URL", "http://support.example/wap/findpwd?platform=app");
            bundle.putString("KEY_FRAGMENT_WEB_TITLE", getString(ResourceUtils.getStringResId("sdk7477_forget_password")));//忘记密码
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_login_account_clear")) {//账号输入框小叉

            // The password is cleared together with the account, so a password never stays paired
            // with an account name that is no longer in the field.
            accountInput.setText("");
            passwordInput.setText("");
        }
    }

    /**
     * Attaches an empty arguments bundle; nothing in this class reads from it.
     */
    public static LoginAccountFragment newInstance() {

        Bundle args = new Bundle();

        LoginAccountFragment fragment = new LoginAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        // titleView is an inherited field. The shared header's close button is hidden on this
        // screen.
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_login_account"));
        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setVisibility(View.GONE);


        findView(ResourceUtils.getIdResId("sdk7477_login_account_login")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_login_account_forget")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_login_account_clear")).setOnClickListener(this);


        accountInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_login_account_account"));
        passwordInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_login_account_password"));

        //点击三个点，弹出账号信息列表
        accountPopup = new ListPopupWindow(activity);
        // The list is read once, here. Accounts saved later by fetchUserInfo only appear after
        // initViews runs again. The item listener indexes this same list, so a clicked position
        // always matches the adapter row.
        final List<String> accounts = AccountUtils.getAccountList();
        ArrayAdapter adapter = new ArrayAdapter(activity, ResourceUtils.getLayoutResId("sdk7477_item_text"), accounts);
        accountPopup.setAdapter(adapter);
        accountPopup.setAnchorView(accountInput);   //以账号输入框作为锚点
        accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //高跟随内容
        accountPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); //宽跟随内容
        // The popup sits directly below the account field, shifted 80 pixels to the right of its
        // left edge.
        accountPopup.setHorizontalOffset(80);
        accountPopup.setVerticalOffset(0);
        accountPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, ResourceUtils.getColorResId("sdk7477_bg_color"))));//设置背景
        accountPopup.setModal(true); //若为true则ListPopupWindow页面出现，其他区域页面不能使用
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry fills both fields from AccountUtils and puts the cursor at the
                // end of the account text, then closes the popup.
                accountInput.setText(accounts.get(position));
                passwordInput.setText(AccountUtils.getPassword(accounts.get(position)));
                accountInput.setSelection(accountInput.length());
                accountPopup.dismiss();
            }
        });


        findView(ResourceUtils.getIdResId("sdk7477_login_account_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountPopup.show();
            }
        });

        eyeIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_login_account_eye"));
        eyeIcon.setOnClickListener(new View.OnClickListener() {//眼睛点击

            @Override
            public void onClick(View v) {
                // This is an exact match on the bare password variation value, so the two branches
                // alternate. That value becomes the variation combined with TYPE_CLASS_TEXT, and
                // any other type, including the combined one, becomes the bare variation. The icon
                // is swapped in step.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {//明文则切换为密文
                    //设置EditText文本为隐藏密码
                    eyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {//密文则切换为明文
                    //设置EditText文本为可见的
                    eyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });


        // 保存密码和自动登录选框
        savePasswordBox = (CheckBox) findView(ResourceUtils.getIdResId("sdk7477_login_account_save_psd"));
        autoLoginBox = (CheckBox) findView(ResourceUtils.getIdResId("sdk7477_login_account_auto_log"));

        // The last account is always preloaded. Its password is loaded only when IS_SAVE_PWD,
        // written by fetchUserInfo after an earlier successful login, is true.
        accountInput.setText(AccountUtils.getLastAccount());
        if (PrefsUtils.getBoolean(activity, "IS_SAVE_PWD", false)) {
            passwordInput.setText(AccountUtils.getPassword(AccountUtils.getLastAccount()));
        }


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

    }

    private void login(final String account, String psd) {
        // The loading indicator is dismissed directly on success and through post on error, so
        // both outcomes clear it.
        showLoading();
        //登录

        ServerApi.getInstance().accountLogin(activity, account, psd, new ResponseListener<LoginNetResult>() {
            @Override
            public void onSuccess(LoginNetResult data) {

                LogUtils.logInfo(data.toString());

                // The LoginResult takes its uid from getTcpuid, while SessionManager's user info
                // gets getUid. These are two separate fields of the same response.
                LoginResult loginResult = new LoginResult();
                loginResult.setAuth(data.getAuth());
                loginResult.setUid(data.getTcpuid());
                loginResult.setUsername(data.getUsername());

                dismissLoading();

                SessionManager.getInstance().setUsername(data.getUsername());
                SessionManager.getInstance().getUserInfo().setUid(data.getUid());
                SessionManager.getInstance().saveAuth(data.getAuth());

                //调用获取用户信息接口，获取用户实名制认证状态
                fetchUserInfo(loginResult, passwordInput.getText().toString().trim());
            }

            @Override
            public void onError(String error) {
                // The toast is shown immediately; the dismissal is posted as a separate runnable.
                showToast(error);
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });

    }

    /**
     * If login_fcm is on and the user is not real-name verified, the activity shows
     * RealNameFragment with "login", the default_idcard_fcm flag and the login result, and that
     * screen takes over completion. Every other combination calls finishLogin directly.
     */
    private void routeAfterLogin(UserInfo userInfo, LoginResult loginResult) {

        if (SessionManager.getInstance().getConfig().getLogin_fcm()) {//登录防沉迷

            if (!userInfo.isRealName()) {

                activity.showFragment(RealNameFragment.newInstance("login", SessionManager.getInstance().getConfig().getDefault_idcard_fcm(), loginResult, null, null, "", ""));

            } else {//无需实名认证时直接完成登录
                finishLogin(loginResult);
            }
        } else {
            finishLogin(loginResult);
        }

    }

    /**
     * Inside a posted runnable, reports the login to AnalysisHelper, passes the result to
     * LoginHelper, and then finishes the host activity. The null check skips finish once the
     * fragment is detached.
     */
    private void finishLogin(final LoginResult loginResult) {

        post(new Runnable() {
            @Override
            public void run() {
                AnalysisHelper.getInstance().onAccountLogin(activity, loginResult.getUid(), loginResult.getUsername());
                LoginHelper.getInstance().onLoginSuccess(activity, loginResult);


                if (getActivity() != null) {
                    getActivity().finish();
                }


            }
        });

    }


    /**
     * Routing happens before the saving steps in onSuccess. On error the user only sees a toast
     * and stays on this screen, but the username, uid and auth already written by login remain in
     * SessionManager.
     */
    private void fetchUserInfo(final LoginResult loginResult, final String password) {
        ServerApi.getInstance().getUserInfo(activity, loginResult.getUid(), new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {

                routeAfterLogin(data, loginResult);

                //保存登录信息
                if (rememberPassword) {
                    data.setPassword(password);
                } else {
                    data.setPassword("");
                }
                data.setAuth(loginResult.getAuth());

                SessionManager.getInstance().saveUserInfo(data);
                AccountUtils.saveAccount(loginResult.getUsername(), data.getPassword());

                // Both preferences are written only here, after user info succeeds. IS_SAVE_PWD is
                // the one initViews reads to decide whether to prefill the password.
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

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_login_account");
    }
}
