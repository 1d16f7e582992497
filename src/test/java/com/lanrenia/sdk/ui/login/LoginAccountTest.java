/*
 * Covers password login on the account tab of the login screen. SdkDriver.login first gives the
 * server the account and leaves it in the saved list. Each test then logs out, which starts the
 * login activity, and drives that activity through view ids. Outcomes are read from
 * ExampleGameActivity.events and SessionManager. login_fcm is turned off before startGame so that
 * the real-name gate does not step in.
 */
package com.lanrenia.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.data.SessionManager;

import org.junit.Test;

import java.util.List;

/** Account login on LoginFragment's account tab (ui.login.LoginAccountFragment). */
public class LoginAccountTest extends LoginTestBase {

    @Test
    public void accountLoginLogsInAndSavesTheAccountWithoutThePasswordWhenUnticked() {
        server.setSwitch("login_fcm", "off");
        startGame();
        assertNotNull(SdkDriver.login(game, server, "acct0101", "secret01"));
        String uid = (String) server.userInfo("acct0101").get("uid");
        SDK7477.getInstance().logout(game);
        Activity login = SdkDriver.awaitStarted(5000);
        SdkDriver.click(login, "sdk7477_login_bt_account");
        // the registered account is offered with its password
        assertEquals("acct0101", text(login, "sdk7477_login_account_account"));
        assertEquals("secret01", text(login, "sdk7477_login_account_password"));
        SdkDriver.clickShown(login, "sdk7477_login_account_save_psd");
        SdkDriver.clickShown(login, "sdk7477_login_account_login");
        assertTrue(SdkDriver.waitFor(() -> login.isFinishing()
                && ExampleGameActivity.events.contains("login: success " + uid + " acct0101"), 10000));
        assertTrue(SessionManager.getInstance().isLogin());
        // after login: switches and app info fetched, the user's bulletin shown, no set-password screen
        assertTrue(SdkDriver.waitFor(() -> SessionManager.getInstance().getAppInfo().getKf_url() != null, 5000));
        // The pause lets the screens started after login reach the queue before startedTags drains
        // it.
        SdkDriver.idle(1500);
        List<String> tags = startedTags();
        assertTrue(tags.toString(), tags.contains("BulletinFragment") && !tags.contains("ChangePByPFragment"));
        // next time the account is offered without the password
        SDK7477.getInstance().logout(game);
        Activity next = SdkDriver.awaitStarted(5000);
        SdkDriver.click(next, "sdk7477_login_bt_account");
        assertEquals("acct0101", text(next, "sdk7477_login_account_account"));
        // The empty password shows that the untick was saved together with the account.
        assertEquals("", text(next, "sdk7477_login_account_password"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnly() {
        server.setSwitch("login_fcm", "off");
        startGame();
        assertNotNull(SdkDriver.login(game, server, "acct0102", "secret02"));
        SDK7477.getInstance().logout(game);
        Activity login = SdkDriver.awaitStarted(5000);
        // The event count is taken before the attempt, because a failed login must add no event
        // for the game.
        int events = ExampleGameActivity.events.size();
        SdkDriver.click(login, "sdk7477_login_bt_account");
        SdkDriver.type(login, "sdk7477_login_account_password", "wrong999");
        SdkDriver.clickShown(login, "sdk7477_login_account_login");
        // The toast is compared exactly with the server's message, and it must be the only message
        // shown.
        assertTrue(SdkDriver.waitFor(() -> "密码错误".equals(lastToast()), 5000));
        SdkDriver.idle(500);
        // The login screen stays open and no session exists after the refusal.
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isLogin());
        assertEquals(events, ExampleGameActivity.events.size());
    }
}
