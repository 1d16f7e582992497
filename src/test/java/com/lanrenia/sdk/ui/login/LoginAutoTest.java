/*
 * Tests the auto-login screen that appears when a saved login exists. restart imitates a new
 * process: through reflection it clears CacheHelper's static in-memory map, and it drops the
 * logged-in flag and the recorded events, while files and preferences stay. With newDevice it also
 * nulls CacheHelper's dir. Each test logs in once, restarts, then calls openLogin. It checks the
 * KEY_FRAGMENT_TAG of the activity that starts and what happens after it.
 */
package com.lanrenia.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.standin.StandInServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/** Auto-login (ui.AutoLoginFragment) with the saved AUTO_LOGIN_INFO. */
public class LoginAutoTest extends LoginTestBase {

    @Test
    public void savedLoginLogsInWithoutTypingAfterARestart() throws Exception {
        server.setSwitch("login_fcm", "off");
        restart(true);
        startGame();
        assertNotNull(SdkDriver.login(game, server, "auto0101", "secret01"));
        String uid = (String) server.userInfo("auto0101").get("uid");
        restart(false);
        startGame();
        Activity auto = openLogin();
        // With a saved login, the SDK opens AutoLoginFragment instead of the login form.
        assertEquals("AutoLoginFragment", auto.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        // Nothing is typed, so the success event alone shows that the saved login was used.
        assertTrue(waitForEvent("login: success " + uid + " auto0101"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void changeAccountAndARefusedTicketOpenTheLoginScreen() throws Exception {
        server.setSwitch("login_fcm", "off");
        startGame();
        assertNotNull(SdkDriver.login(game, server, "auto0102", "secret02"));
        restart(false);
        Activity auto = openLogin();
        // Changing account abandons auto-login, starts the full LoginFragment and finishes the
        // auto-login screen.
        SdkDriver.clickShown(auto, "sdk7477_auto_login_change_account");
        Activity login = SdkDriver.awaitStarted(3000);
        assertEquals("LoginFragment", login.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertTrue(auto.isFinishing());
        // a server that does not know the saved ticket refuses it
        StandInServer old = server;
        // A new server has none of the users created earlier. The field is reassigned so that
        // stopServer stops the new one, and the old server is stopped only after the new one is
        // running.
        server = SdkDriver.startServer();
        old.stop();
        Activity refused = openLogin();
        assertEquals("AutoLoginFragment", refused.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        // The auto-login screen still starts first. The LoginFragment screen follows it once the
        // server refuses, so the wait here is up to eight seconds.
        Activity fallback = SdkDriver.awaitStarted(8000);
        assertNotNull(fallback);
        assertEquals("LoginFragment", fallback.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertEquals("登录已失效，请重新登录", lastToast());
        assertTrue(refused.isFinishing());
        assertTrue(!SessionManager.getInstance().isLogin());
    }

    @Test
    public void failedUserInfoAfterAutoLoginOpensTheLoginScreenWithTheMessage() throws Exception {
        server.setSwitch("login_fcm", "off");
        startGame();
        assertNotNull(SdkDriver.login(game, server, "auto0103", "secret03"));
        restart(false);
        // The login succeeds, but the user-info fetch that follows throws an IOException with this
        // text, and the test expects the same text in the toast.
        failUserInfo("网络连接失败");
        Activity auto = openLogin();
        assertEquals("AutoLoginFragment", auto.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        Activity fallback = SdkDriver.awaitStarted(8000);
        assertNotNull(fallback);
        assertEquals("LoginFragment", fallback.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertEquals("网络连接失败", lastToast());
        assertTrue(auto.isFinishing());
    }

    /** A new process: nothing in memory (the cache's files and the preferences stay), no user logged in. */
    private static void restart(boolean newDevice) throws Exception {
        // The field is static, so it is read with a null instance. Clearing the map forces later
        // reads to go back to what was saved outside memory.
        Field cache = CacheHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        if (newDevice) {
            Field dir = CacheHelper.class.getDeclaredField("dir");
            dir.setAccessible(true);
            // Setting dir to null is what sets a new device apart from a plain restart.
            dir.set(null, null);
        }
        SessionManager.getInstance().setLoggedIn(false);
        ExampleGameActivity.events.clear();
    }
}
