/*
 * Gives the pay tests a common fixture and shared steps. Before each test a fresh server starts,
 * the session is logged out, the recorded game events are cleared, the Alipay and ipaynow results
 * are unset, and PayManager's static receiver is cleared. loginPlayer must run before pay, because
 * pay uses the game screen that loginPlayer starts. pay sends a fixed role and an order through
 * SDK7477.pay and returns the screen that call starts. The other helpers wait on game events,
 * toasts, the top fragment or a ServerApi answer.
 */
package com.lanrenia.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.pay.PayManager;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.ui.SDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

/**
 * Shared steps of the payment tests: a stand-in server per test, no user logged in at the start,
 * billing stand-ins answering unpaid, the game started through init and a new player logged in
 * through the SDK's screens; then SDK7477.pay as the game calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class PayTestBase {

    /**
     * Created per test in startServer and stopped in stopServer.
     */
    protected StandInServer server;
    /**
     * The game screen started by loginPlayer; pay needs it as the calling activity.
     */
    protected Activity game;
    /**
     * The last player logged in; tests use it to read and set the coin balance.
     */
    protected String username;

    @Before
    public void startServer() throws Exception {
        server = SdkDriver.startServer();
        SessionManager.getInstance().setLoggedIn(false);
        // Events are static and kept across tests, so they are cleared before event() searches
        // them.
        ExampleGameActivity.events.clear();
        // Null results make Alipay answer unpaid and leave the ipaynow result unset until a test
        // queues one.
        PayTask.nextResultStatus = null;
        IpaynowPlugin.nextRespCode = null;
        // PayManager keeps its result receiver in a static field until PayFragment's screen is
        // destroyed; screens of earlier tests are dropped without that, so start from none.
        ReflectionHelpers.setStaticField(PayManager.class, "resultReceiver", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets the switches (name, value pairs; login_fcm is off unless given), starts the game and
     * logs a new player in; the player has no ID card.
     */
    protected void loginPlayer(String name, String... switches) {
        // Switches come as name and value pairs; an odd number of arguments makes the loop read
        // past the end of the array.
        username = name;
        // login_fcm is set first, so a pair for it among the switches overrides this default.
        server.setSwitch("login_fcm", "off");
        for (int i = 0; i < switches.length; i += 2) {
            server.setSwitch(switches[i], switches[i + 1]);
        }
        game = SdkDriver.startGame();
        assertNotNull("login", SdkDriver.login(game, server, name, "secret01"));
        // The result is not asserted: it only waits until the app info, including the
        // customer-service URL, has loaded after login.
        SdkDriver.waitFor(() -> SessionManager.getInstance().getAppInfo().getKf_url() != null, 5000);
    }

    /** SDK7477.pay as the game calls it; the screen it opens. */
    protected Activity pay(OrderInfo order) {
        SDK7477.getInstance().pay(game, role(), order);
        // Returns null if no screen starts within 5000 ms.
        return SdkDriver.awaitStarted(5000);
    }

    /**
     * With WeChat installed and the web cashier off, pays by WeChat H5 from PayFragment; returns
     * the H5 pay screen (H5PayFragment) that replaces PayFragment's screen, after its page has sent
     * the player to WeChat, so its confirm/cancel bar shows.
     */
    protected Activity openH5PayBar(String name, String cpOrderId) {
        // Registering the package in the shadow package manager makes the SDK see WeChat as
        // installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        loginPlayer(name, "pay_fcm", "off", "pay_type", "off");
        Activity screen = pay(order(cpOrderId, 6));
        assertTrue(waitForTop(screen, PayFragment.class));
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_wechat");
        Activity h5 = SdkDriver.awaitStarted(5000);
        // The WeChat tap replaces PayFragment's screen with the H5 screen.
        assertTrue(screen.isFinishing());
        assertEquals("WechatH5PayFragment", h5.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertTrue(waitForTop(h5, H5PayFragment.class));
        WebView web = (WebView) SdkDriver.shown(h5, "sdk7477_wxweb");
        ShadowWebView page = shadowOf(web);
        // The H5 page first loads the server's cashier page for this order, with the server's base
        // URL as the Referer.
        assertEquals(server.getBaseUrl() + "/pay/cashier?order_id=" + server.lastOrderId(), page.getLastLoadedUrl());
        assertEquals(server.getBaseUrl(), page.getLastAdditionalHttpHeaders().get("Referer"));
        // the page sends the player to WeChat; the bar shows a moment later
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=" + server.lastOrderId()));
        Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("weixin", toWechat.getData().getScheme());
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(h5, "result_confirm") != null, 5000));
        return h5;
    }

    /**
     * These values show up in PayFragment's area and role fields.
     */
    protected static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("一区");
        role.setGameRoleID("r1");
        role.setGameRoleName("勇者");
        return role;
    }

    /**
     * Count 60 and product name make PayFragment's product label, and amount 6 shows as 6.0.
     */
    protected static OrderInfo order(String cpOrderId, double amount) {
        OrderInfo order = new OrderInfo();
        order.setcPOrderID(cpOrderId);
        order.setProductID("p1");
        order.setProductName("元宝");
        order.setCount(60);
        order.setAmount(amount);
        order.setExtrasParams("ext");
        return order;
    }

    /** Runs one ServerApi call (as the SDK makes it) and waits for its answer; the error text, or null on success. */
    protected static String call(Consumer<ResponseListener<String>> request) {
        // An array because the listener cannot assign locals: the first slot marks that an answer
        // came, the second holds the error text, which onSuccess leaves null.
        final String[] result = new String[2];
        request.accept(new ResponseListener<String>() {
            @Override
            public void onSuccess(String s) {
                result[0] = "ok";
            }

            @Override
            public void onError(String msg) {
                result[0] = "error";
                result[1] = msg;
            }
        });
        SdkDriver.waitFor(() -> result[0] != null, 5000);
        return result[1];
    }

    protected static boolean waitForEvent(String prefix) {
        // Waits up to 10000 ms, longer than the other waits, because a pay event comes only after
        // the whole channel has run.
        return SdkDriver.waitFor(() -> event(prefix) != null, 10000);
    }

    /** The first game event starting with the prefix, or null. */
    protected static String event(String prefix) {
        // The first match in recording order, so when several pay events exist, an earlier one
        // wins.
        for (String event : ExampleGameActivity.events) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }

    protected static String lastToast() {
        // The text of the latest toast; null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, String idName) {
        return ((TextView) SdkDriver.shown(activity, idName)).getText().toString();
    }

    /** The page on top of the SDK screen's page container. */
    protected static Fragment top(Activity activity) {
        // The container id is looked up by name in the app's resources; the cast assumes the
        // screen is an SDKActivity.
        int id = activity.getResources().getIdentifier("sdk7477_fragment_container", "id", activity.getPackageName());
        return ((SDKActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    /** Waits for a page of the type on top of the screen. */
    protected static boolean waitForTop(Activity activity, Class<?> type) {
        return SdkDriver.waitFor(() -> type.isInstance(top(activity)), 5000);
    }

    /** Drops the screens started so far and not opened. */
    protected static void dropStarted() {
        // Drains Robolectric's queue of started activities until it is empty; the loop does all
        // its work in the condition.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not part of the test
        }
    }
}
