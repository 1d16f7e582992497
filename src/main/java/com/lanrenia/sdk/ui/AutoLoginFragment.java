/*
 * Shows an auto-login screen for three seconds, then signs in with the cached session unless the
 * user chose to change account first. On the auto path the cached uid, username and auth go to the
 * server, and the returned login result is used to fetch the user's profile. The profile then
 * decides between the real-name screen and finishing the login, which reports analytics, hands the
 * result to LoginHelper and closes the activity. A missing cache or any failed request instead
 * shows the message where there is one, opens the manual login and backs out of this screen.
 * changeAccountClicked is the state shared between the change-account click and the delayed start.
 */
package com.lanrenia.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.LoginNetResult;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

public class AutoLoginFragment extends BaseFragment {
    /**
     * Set by the change-account click and read when the three-second delay ends; once it is true
     * the auto-login never starts.
     */
    private boolean changeAccountClicked = false;

    public static AutoLoginFragment newInstance() {
        Bundle args = new Bundle();
        AutoLoginFragment fragment = new AutoLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the server chain from the cached session, or goes straight to the manual login when
     * nothing is cached.
     */
    private void autoLogin() {
        // The cache entry is cast to LoginResult; a null result means no saved session and leads
        // to the else branch.
        LoginResult loginResult = (LoginResult) CacheHelper.getObject("AUTO_LOGIN_INFO");
        if (loginResult != null) {
            LogUtils.logInfo("auto_auth");
            ServerApi.getInstance().autoLogin(activity, loginResult.getUid(), loginResult.getUsername(), loginResult.getAuth(), new ResponseListener<LoginNetResult>() {
                @Override
                public void onSuccess(LoginNetResult loginNetResult) {
                    // The session username is updated as soon as the server accepts the login,
                    // before the user info is fetched.
                    SessionManager.getInstance().setUsername(loginNetResult.getUsername());
                    // A fresh LoginResult is built from the server reply rather than reusing the
                    // cached one, with the uid taken from getTcpuid.
                    LoginResult newLoginResult = new LoginResult();
                    newLoginResult.setAuth(loginNetResult.getAuth());
                    newLoginResult.setUid(loginNetResult.getTcpuid());
                    newLoginResult.setUsername(loginNetResult.getUsername());
                    fetchUserInfo(newLoginResult);
                }

                @Override
                public void onError(final String message) {
                    // The failure path shows the server message, opens the manual login and then
                    // backs out, so the auto-login screen does not stay open underneath.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(message);
                            LoginHelper.getInstance().login(activity, true);
                            activity.onBackPressed();//自动登录失败，关闭尝试登陆的页面
                        }
                    });
                }
            });
        } else {
            // With no cached session no request is made; the manual login opens and this screen is
            // backed out of.
            post(new Runnable() {
                @Override
                public void run() {
                    LoginHelper.getInstance().login(activity, true);
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * The real-name screen is shown only when login_fcm is on and isRealName() returns false. It is
     * forced when default_idcard_fcm is on, and every other case completes the login.
     */
    private void handleUserInfo(UserInfo userInfo, final LoginResult loginResult) {
        /**
         * 用户中心配置是否开启实名验证
         */
        if (SessionManager.getInstance().getConfig().getLogin_fcm()) {
            /**
             * 判断用户实名信息
             */
            if (!userInfo.isRealName()) {
                if (SessionManager.getInstance().getConfig().getDefault_idcard_fcm()) {
                    // The two calls differ only in the forced flag; both pass loginResult so the
                    // real-name screen receives the pending login.
                    activity.showFragment(RealNameFragment.newInstance("login", true, loginResult, null, null, "", ""));
                } else {
                    activity.showFragment(RealNameFragment.newInstance("login", false, loginResult, null, null, "", ""));
                }
            } else {
                finishLogin(loginResult);
            }
        } else {
            finishLogin(loginResult);
        }
    }

    @Override
    protected void initViews() {
        // Choosing another account raises the flag before opening the manual login, so the pending
        // delayed task will skip autoLogin.
        findView(ResourceUtils.getIdResId("sdk7477_auto_login_change_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccountClicked = true;
                LoginHelper.getInstance().login(activity, true);
                activity.onBackPressed();
            }
        });
        // The delay runs on the main looper and is not cancelled when the user leaves, so the flag
        // is the only thing checked when it fires.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!changeAccountClicked) {
                    autoLogin();
                }
            }
        }, 3000);

    }

    /**
     * Second step of the chain: the uid from the new login result fetches the profile that
     * handleUserInfo needs.
     */
    private void fetchUserInfo(final LoginResult loginResult) {
        ServerApi.getInstance().getUserInfo(activity, loginResult.getUid(), new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // handleUserInfo works only from loginResult to finish the login; the profile is
                // stored afterwards with the auth token copied from loginResult.
                handleUserInfo(userInfo, loginResult);
                userInfo.setAuth(loginResult.getAuth());
                SessionManager.getInstance().saveUserInfo(userInfo);
            }

            @Override
            public void onError(final String message) {
                // As when auto-login fails: the message is shown and the manual login opens.
                LogUtils.logDebug("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25-->" + message);
                post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                        LoginHelper.getInstance().login(activity, true);
                        activity.onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Last step of a successful login: analytics, then LoginHelper's success handling, then
     * closing the hosting activity.
     */
    private void finishLogin(final LoginResult loginResult) {
        post(new Runnable() {
            @Override
            public void run() {
                AnalysisHelper.getInstance().onAccountLogin(activity, loginResult.getUid(), loginResult.getUsername());
                LoginHelper.getInstance().onLoginSuccess(activity, loginResult);
                // The fragment may already be detached when the runnable runs, in which case
                // getActivity is null and the finish is skipped.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_login_auto");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
