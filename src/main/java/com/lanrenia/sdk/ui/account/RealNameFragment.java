/*
 * Collects a real name and ID card number, confirms them through a captcha dialog, and binds them
 * to the session account on the server. After the bind, the user info is fetched again and saved.
 * Then loginType, set through newInstance, picks the follow-up step: finish a phone or account
 * login, resume a payment, open the post-registration screen, or go back. All context for these
 * steps travels in the arguments bundle and is unpacked in onCreate, so both methods must keep
 * using the same keys.
 */
package com.lanrenia.sdk.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.helper.PaymentLauncher;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.LoginCompleteFragment;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.dialog.CaptchaDialog;

public class RealNameFragment extends BaseFragment {

    private boolean forceMode;
    private EditText realNameInput;
    private EditText idCardInput;
    private String loginType;
    private LoginResult loginResult;
    private GameRoleInfo gameRoleInfo;
    private OrderInfo orderInfo;

    /**
     * account and password are kept only to hand to LoginCompleteFragment on the "register" path.
     */
    private String account;
    private String password;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, so create this fragment only through newInstance. assert checks
        // are normally off at runtime on Android, so a missing bundle shows up as a
        // NullPointerException on the next line instead.
        assert getArguments() != null;
        forceMode = getArguments().getBoolean("isforce");
        // getSerializable returns null for a value stored as null. gameRoleInfo and orderInfo can
        // therefore be null on paths that never read them.
        loginResult = (LoginResult) getArguments().getSerializable("LOGIN_RESULT");
        loginType = getArguments().getString("type");
        gameRoleInfo = (GameRoleInfo) getArguments().getSerializable("GAME_INFO");
        orderInfo = (OrderInfo) getArguments().getSerializable("ORDER_INFO");

        password = getArguments().getString("PASSWORD");
        account = getArguments().getString("ACCOUNT");
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_real_name");
    }

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_real_name"));
        realNameInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_real_name"));
        idCardInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_real_id_card"));
        // Force mode prefills fixed identity data
        if (forceMode) {
            realNameInput.setText("张三");
            idCardInput.setText("110101199001010000");
        }
        findView(ResourceUtils.getIdResId("sdk7477_real_name_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, in the order name then ID number. The ID
                // number's length and format are not checked.
                if (TextUtils.isEmpty(realNameInput.getText().toString().trim())) {
                    showToast("实名信息为空！");
                    return;
                }
                if (TextUtils.isEmpty(idCardInput.getText().toString().trim())) {
                    showToast("身份证号为空！");
                    return;
                }
                // Loading is shown before the captcha dialog opens, so it stays up while the user
                // types the captcha and during the requests that follow.
                if (CommonUtils.isClickAllowed()) {
                    showLoading();
                    CaptchaDialog captchaDialog = new CaptchaDialog(activity, new CaptchaDialog.CaptchaConfirmListener() {
                        @Override
                        public void onConfirm(String captcha) {
                            // Both fields are read again at confirm time, so any edits made while
                            // the dialog is open are what gets sent. The arguments go in the order
                            // token, ID number, name, captcha.
                            ServerApi.getInstance().bindIdcard(activity, SessionManager.getInstance().getToken(),
                                    idCardInput.getText().toString().trim(), realNameInput.getText().toString().trim(), captcha, new ResponseListener() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            handleSuccess((String) obj);
                                        }

                                        @Override
                                        public void onError(final String msg) {
                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(msg);
                                                    dismissLoading();
                                                }
                                            });
                                        }

                                        // The payload is ignored. The refresh carries the flow on,
                                        // and its callbacks dismiss loading.
                                        public void handleSuccess(String data) {
                                            refreshUserInfo();
                                        }
                                    });
                        }
                    });
                    captchaDialog.show();
                }
            }
        });
    }

    /**
     * type picks the next step after a successful bind. loginResult is dereferenced on the
     * "phoneLogin", "login" and "register" paths, so it must be non-null for those types.
     */
    public static RealNameFragment newInstance(String type, boolean forceMode, LoginResult loginResult,
                                               GameRoleInfo gameRoleInfo, OrderInfo orderInfo, String account, String password) {
        // Every value is stored even when null, under the same keys that onCreate reads.
        Bundle args = new Bundle();
        args.putBoolean("isforce", forceMode);
        args.putSerializable("LOGIN_RESULT", loginResult);
        args.putString("type", type);
        args.putSerializable("GAME_INFO", gameRoleInfo);
        args.putSerializable("ORDER_INFO", orderInfo);
        args.putString("ACCOUNT", account);
        args.putString("PASSWORD", password);
        RealNameFragment fragment = new RealNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshUserInfo() {
        // Dereferences the session's UserInfo to get the uid, so the session must hold one before
        // a bind can complete.
        ServerApi.getInstance().getUserInfo(activity, SessionManager.getInstance().getUserInfo().getUid(), new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo obj) {
                // Saved before posting, so the session already holds the bound identity when any
                // follow-up step below runs.
                SessionManager.getInstance().saveUserInfo(obj);
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToast("绑定成功");
                        // "phoneLogin" reports a phone login and "login" an account login to
                        // analytics; both complete the login with loginResult and finish the host
                        // activity.
                        if ("phoneLogin".equals(loginType)) {
                            AnalysisHelper.getInstance().onPhoneLogin(activity, loginResult.getUid(), loginResult.getUsername());
                            LoginHelper.getInstance().onLoginSuccess(activity, loginResult);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else if ("login".equals(loginType)) {
                            AnalysisHelper.getInstance().onAccountLogin(activity, loginResult.getUid(), loginResult.getUsername());
                            LoginHelper.getInstance().onLoginSuccess(activity, loginResult);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else if ("pay".equals(loginType)) {
                            // The payment resumes with the role and order passed to newInstance,
                            // and then this screen is left. Only this path reads gameRoleInfo and
                            // orderInfo.
                            PaymentLauncher.getInstance().pay(activity, gameRoleInfo, orderInfo);
                            if (activity != null) {
                                activity.onBackPressed();
                            }
                        } else if("register".equals(loginType)){
                            // Opens the completion screen with the account and password passed in,
                            // plus auth and uid from loginResult. It calls showFragment rather
                            // than going back.
                            activity.showFragment(LoginCompleteFragment.newInstance(account, password, loginResult.getAuth(), loginResult.getUid()));
                        } else if("ASS".equals(loginType)){
                            // Shows a second toast, after the bind-success toast, asking the user
                            // to exit the game and log in again.
                            showToast("身份证绑定成功，请退出游戏后重新登录~");
                            activity.onBackPressed();
                        } else {
                            // Any other type, including null, only goes back.
                            activity.onBackPressed();
                        }
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                        dismissLoading();
                    }
                });
            }
        });
    }
}
