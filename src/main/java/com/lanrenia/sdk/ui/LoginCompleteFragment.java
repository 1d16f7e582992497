/*
 * Shows a newly issued account and password, saves a capture of the screen as an image and, once
 * the image is saved, counts down from five before logging in automatically. The credentials
 * arrive as fragment arguments and are read in onCreate. onCreate also starts a worker thread that
 * either triggers the capture or asks for storage permission. If permission is granted,
 * onRequestPermissionsResult leads back into the same capture method. One Timer drives
 * countdownTick through timerTask, and the login button, the bind-phone link, the back button and
 * onDestroy each cancel it, so no further ticks are scheduled once the user acts or leaves.
 */
package com.lanrenia.sdk.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.ui.base.BaseTitleFragment;
import com.lanrenia.sdk.ui.account.BindPhoneFragment;
import com.lanrenia.sdk.util2.FileUtil;
import com.lanrenia.sdk.util2.ImageStorage;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginCompleteFragment extends BaseTitleFragment implements View.OnClickListener {

    private TextView accountView, passwordView, tipView, bindPhoneView;
    private Button loginButton;

    /**
     * Bundle.getString with a default returns that default for a missing key and also for a null
     * value, so a null passed to newInstance ends up here as an empty string.
     */
    private String account = "", password = "", auth = "";
    private String uid = "";

    /**
     * countdownTick shows this value and then decrements it, so the button reads 5s, 4s, 3s, 2s,
     * 1s, and the login fires on the tick that shows 1s.
     */
    private int countdown = 5;

    /**
     * A java.util.Timer cannot be scheduled again once cancelled, and timerTask can be scheduled
     * only once. After any cancel, a later call to saveImageAndStartCountdown throws
     * IllegalStateException, which its catch block catches.
     */
    Timer timer = new Timer();

    /**
     * The four values go into the arguments bundle so they survive re-creation of the fragment.
     * onCreate reads them back with the same keys.
     */
    public static LoginCompleteFragment newInstance(String account,String password,String auth,String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("password", password);
        bundle.putString("auth", auth);
        bundle.putString("uid", uid);
        LoginCompleteFragment fragment = new LoginCompleteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_login_get_account");
    }

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_get_account"));
        // The back handler also cancels the timer, so no more countdown ticks are scheduled after
        // the user leaves this screen.
        setBackListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
                timer.cancel();
            }
        });
        accountView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_get_account_account"));
        passwordView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_get_account_password"));
        accountView.setText(account);
        passwordView.setText(password);

        tipView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_get_account_tip"));

        loginButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_get_account_login"));
        bindPhoneView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_get_account_bind_phone"));
        loginButton.setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Builds the same LoginResult as the automatic path in countdownTick. The timer is
        // cancelled first so no later tick repeats the login.
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_get_account_login")) {
            timer.cancel();
            LoginResult loginResult = new LoginResult();
            loginResult.setAuth(auth);
            loginResult.setUid(uid);
            loginResult.setUsername(account);
            AnalysisHelper.getInstance().onAccountLogin(activity, loginResult.getUid(),
                    loginResult.getUsername());
            LoginHelper.getInstance().onLoginSuccess(activity, loginResult);
            // getActivity is null when the fragment is detached, which is why it is checked before
            // finish.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_get_account_bind_phone")) {
            // Moving to the phone-binding screen stops the countdown, so the automatic login does
            // not fire while the user is binding a phone.
            showFragment(BindPhoneFragment.newInstance());
            timer.cancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString("account", "");
            password = getArguments().getString("password", "");
            auth = getArguments().getString("auth", "");
            uid = getArguments().getString("uid", "");
        }
        // The wait and the permission check run on a worker thread, so the screen capture happens
        // at least 600 ms after onCreate. The capture itself is posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The capture is posted only when write permission is already held. Otherwise the
                // answer to the permission request arrives in onRequestPermissionsResult, which
                // calls the same method.
                if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            saveImageAndStartCountdown();
                        }
                    });
                }else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE});
                }

            }
        }).start();
    }

    // Saves the account screen as an image; on success starts the auto-login countdown.
    private void saveImageAndStartCountdown() {
        try {
            // viewToBitmap renders the root view, so the saved image contains the account and
            // password shown on screen. A false result leaves the timer unscheduled, so the user
            // must press the login button.
            if(ImageStorage.saveImage(activity, FileUtil.viewToBitmap(getRootView()))){
                ToastUtils.showShortToast(activity, "图片保存成功");
                // A delay of 0 makes the first tick immediate, and then one tick runs each second.
                // With countdown at 5, the automatic login runs on the fifth tick, about four
                // seconds after scheduling.
                timer.schedule(timerTask, 0, 1000);

            }else{
                tipView.setText("权限获取失败，图片无法保存，请手动记录账号后进入游戏");
            }
        } catch (Exception e) {
            e.printStackTrace();
            tipView.setText("图片保存失败，请手动记录账号后进入游戏");
        }
    }

    /**
     * Timer callbacks run on the timer's own thread, so the view updates are posted here through
     * post.
     */
    Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            loginButton.setText("进入游戏(" + countdown + "s)");
            countdown--;
            // The check comes after the decrement, so the tick that shows 1s is the one that logs
            // in. Cancelling first stops any further ticks.
            if (countdown == 0) {
                timer.cancel();
                LoginResult loginResult = new LoginResult();
                loginResult.setAuth(auth);
                loginResult.setUid(uid);
                loginResult.setUsername(account);
                AnalysisHelper.getInstance().onAccountLogin(activity, loginResult.getUid(),
                        loginResult.getUsername());
                LoginHelper.getInstance().onLoginSuccess(activity, loginResult);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            post(countdownTick);
        }
    };

    @Override
    public void onDestroy() {
        // Leaving the screen, also with the system back key, stops the countdown and its thread.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Each requested permission is checked on its own. A granted write permission starts
            // the capture, and any denied permission replaces the tip text with the failure
            // message.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        saveImageAndStartCountdown();
                    }

                }else {
                    tipView.setText("权限获取失败，图片无法保存，请手动记录账号后进入游戏");
                }
            }

        }
    }
}
