/*
 * Covers registration on the register tab, and the screen after it that shows the new account and
 * counts down to login. Most tests use register from LoginTestBase; the save screen is recognised
 * by its sdk7477_get_account_login button. The NATIVE graphics mode makes Robolectric draw views
 * with real graphics, which the saved account image relies on. login_fcm is off in every test, so
 * no real-name step comes between registration and login.
 */
package com.lanrenia.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDK7477;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Register on LoginFragment's register tab (ui.login.RegisterFragment) and the "save your account" screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRegisterTest extends LoginTestBase {

    @Test
    public void generatedAccountRegistersAndTheSaveScreenCountsDownToLogin() {
        server.setSwitch("login_fcm", "off");
        server.setSwitch("login_switch", "3");
        startGame();
        Activity login = openLogin();
        String account = text(login, "sdk7477_login_account_account");
        // The suggested name is four lowercase letters followed by four digits, for example
        // abcd1234.
        assertTrue(account, account.matches("[a-z]{4}\\d{4}"));
        SdkDriver.clickShown(login, "sdk7477_login_account_refresh");
        // Refresh must produce a different name, and the password is read after it because that is
        // the pair that gets registered.
        String fresh = text(login, "sdk7477_login_account_account");
        String password = text(login, "sdk7477_login_account_psd");
        assertNotEquals(account, fresh);
        SdkDriver.clickShown(login, "sdk7477_login_account_register");
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_get_account_login") != null, 5000));
        // The save screen repeats exactly the name and password that were registered.
        assertEquals(fresh, text(login, "sdk7477_get_account_account"));
        assertEquals(password, text(login, "sdk7477_get_account_password"));
        String uid = (String) server.userInfo(fresh).get("uid");
        // the account image is saved, then the countdown logs in by itself
        assertTrue(waitForEvent("login: success " + uid + " " + fresh));
        assertTrue(login.isFinishing());
    }

    @Test
    public void backKeyOnTheSaveScreenStopsTheCountdown() {
        server.setSwitch("login_fcm", "off");
        startGame();
        Activity login = register("back0101", "secret01");
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_get_account_login") != null, 5000));
        // The back key during the countdown must cancel it. After seven idle seconds the save
        // screen is gone, no success event has come, and the login screen is still open.
        login.onBackPressed();
        SdkDriver.idle(7000);
        assertNull(SdkDriver.shown(login, "sdk7477_get_account_login"));
        assertFalse(ExampleGameActivity.events.stream().anyMatch(e -> e.startsWith("login: success")));
        assertFalse(login.isFinishing());
    }

    @Test
    public void failedUserInfoAfterRegisterShowsTheMessage() throws Exception {
        server.setSwitch("login_fcm", "off");
        startGame();
        // The interceptor is installed before registering, so the register call succeeds and only
        // the user-info fetch after it fails.
        failUserInfo("网络连接失败");
        register("info0101", "secret01");
        assertTrue(SdkDriver.waitFor(() -> "网络连接失败".equals(lastToast()), 5000));
    }

    @Test
    public void takenNameShowsTheServersMessage() {
        server.setSwitch("login_fcm", "off");
        startGame();
        // The first login puts taken0101 on the server, so registering it again clashes with an
        // existing name.
        assertNotNull(SdkDriver.login(game, server, "taken0101", "secret01"));
        SDK7477.getInstance().logout(game);
        Activity login = SdkDriver.awaitStarted(5000);
        int events = ExampleGameActivity.events.size();
        SdkDriver.click(login, "sdk7477_login_bt_register");
        SdkDriver.type(login, "sdk7477_login_account_account", "taken0101");
        SdkDriver.type(login, "sdk7477_login_account_psd", "other0101");
        SdkDriver.clickShown(login, "sdk7477_login_account_register");
        assertTrue(SdkDriver.waitFor(() -> "该用户名已被注册".equals(lastToast()), 5000));
        SdkDriver.idle(500);
        assertNull(SdkDriver.shown(login, "sdk7477_get_account_login"));
        assertFalse(login.isFinishing());
        // A refused registration opens no save screen, keeps the login screen open and sends the
        // game no event.
        assertEquals(events, ExampleGameActivity.events.size());
    }
}
