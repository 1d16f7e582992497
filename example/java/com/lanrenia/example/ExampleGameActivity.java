/*
 * Acts as the game's main screen for the SDK: onCreate installs one listener of each kind on
 * SDK7477Notifier, then calls SDK7477.onCreate and init. The later lifecycle and permission
 * callbacks reach SDK7477 after the framework's own handling. Each listener call becomes one text
 * line through print, so tests find what the SDK reported by searching events for a prefix such as
 * "login: success".
 */
package com.lanrenia.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.SDKException;
import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.api.listener.ExitNotifier;
import com.lanrenia.sdk.api.listener.InitNotifier;
import com.lanrenia.sdk.api.listener.LoginNotifier;
import com.lanrenia.sdk.api.listener.LogoutNotifier;
import com.lanrenia.sdk.api.listener.PayNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game's Activity: registers the listeners, calls SDK7477.onCreate and init, and
 * forwards its lifecycle. Each listener call is printed and kept in {@link #events}.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Static and never cleared here, so lines from earlier starts stay; callers take a size or
     * count first and look only past it. The copy-on-write list lets them stream it while listener
     * calls append.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Every listener formats its call into one line and passes it here, so the list and the
     * "[game]" console output always hold the same text.
     */
    static void print(String event) {
        events.add(event);
        System.out.println("[game] " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each setter returns the notifier, so the calls chain; all five listeners are in place
        // before SDK7477.init below, so an init result reported at once already has a receiver.
        SDK7477Notifier.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        print("init: success");
                    }

                    @Override
                    public void onFailed(SDKException e) {
                        // Only init failures print the error code as well as the message.
                        print("init: failed " + e.getErrorCode() + " " + e.getErrorMsg());
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // Gives lines like "login: success <uid> <username>"; SdkDriver counts
                        // lines with this prefix to tell that a new login happened.
                        print("login: success " + result.getUid() + " " + result.getUsername());
                    }

                    @Override
                    public void onCancel() {
                        print("login: cancel");
                    }

                    @Override
                    public void onFailed(SDKException e) {
                        print("login: failed " + e.getErrorMsg());
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        print("logout: success");
                    }

                    @Override
                    public void onFailed(SDKException e) {
                        print("logout: failed " + e.getErrorMsg());
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String cpOrderID, String extrasParams, String spOrderID) {
                        // extrasParams is received but left out; the line holds the two order IDs
                        // only.
                        print("pay: success " + cpOrderID + " " + spOrderID);
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        print("pay: cancel " + cpOrderID);
                    }

                    @Override
                    public void onFailed(String cpOrderID, String errorCode, String errorMsg) {
                        print("pay: failed " + cpOrderID + " " + errorCode + " " + errorMsg);
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        print("exit: success");
                    }

                    @Override
                    public void onCancel() {
                        print("exit: cancel");
                    }

                    @Override
                    public void onFailed(SDKException e) {
                        print("exit: failed " + e.getErrorMsg());
                    }
                });
        // The SDK is told of the Activity's creation before init is asked for; init's outcome
        // comes back later through the InitNotifier.
        SDK7477.getInstance().onCreate(this, savedInstanceState);
        SDK7477.getInstance().init(this, ExampleSettings.initParams());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle hook calls super first and then forwards the same Activity to SDK7477.
        SDK7477.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK7477.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK7477.getInstance().onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDK7477.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
