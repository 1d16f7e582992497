/*
 * Tests the real-name screen that the "login_fcm" switch places in front of login and register.
 * LoginTestBase supplies server, game, startGame, openLogin, the text and toast readers, and
 * reported, which checks the request paths sent to the server. The first test creates an account
 * with the gate off, then starts the game again with the gate on and no default ID, so the fields
 * start empty. The second test registers with the default ID left on, so the screen arrives
 * prefilled and leads on to the save-account screen.
 */
package com.lanrenia.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.login.LoginTestBase;

import org.junit.Test;

/** The real-name screen (ui.account.RealNameFragment) as the login_fcm switch puts it before login and register. */
public class RealNameGateTest extends LoginTestBase {

    @Test
    public void accountLoginWithoutAnIdCardPassesTheRealNameScreenAndIsReportedAsAnAccountLogin() {
        // With the gate off, this first login just creates the account that the second launch logs
        // in with.
        server.setSwitch("login_fcm", "off");
        startGame();
        assertNotNull(SdkDriver.login(game, server, "gate0101", "secret01"));
        // the game starts again with the gate on
        server.setSwitch("login_fcm", "on");
        server.setSwitch("default_idcard_fcm", "off");
        // Clears the session, game events and server reports, so the second startGame behaves like
        // a new launch and later checks see only this run.
        SessionManager.getInstance().setLoggedIn(false);
        ExampleGameActivity.events.clear();
        server.clearReports();
        startGame();
        // With an account already saved, the login opens on the auto-login screen, and "change
        // account" leads to the login form.
        Activity auto = openLogin();
        SdkDriver.clickShown(auto, "sdk7477_auto_login_change_account");
        Activity login = SdkDriver.awaitStarted(3000);
        SdkDriver.click(login, "sdk7477_login_bt_account");
        // Nothing is typed here, so the login depends on the form already holding the saved
        // account.
        SdkDriver.clickShown(login, "sdk7477_login_account_login");
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_real_name_bind") != null, 5000));
        // not forced: the fields start empty and an empty name is refused here
        assertEquals("", text(login, "sdk7477_real_name"));
        SdkDriver.clickShown(login, "sdk7477_real_name_bind");
        assertEquals("实名信息为空！", lastToast());
        SdkDriver.type(login, "sdk7477_real_name", "王五");
        SdkDriver.type(login, "sdk7477_real_id_card", "110101199001010011");
        SdkDriver.clickShown(login, "sdk7477_real_name_bind");
        assertTrue(SdkDriver.answerCaptcha(server, 5000));
        assertTrue(SdkDriver.waitFor(() -> login.isFinishing()
                && ExampleGameActivity.events.stream().anyMatch(e -> e.startsWith("login: success")), 5000));
        // The real-name detour must still end as an account login: "/user/login" is reported and
        // "/user/phoneLogin" is not.
        assertTrue(SdkDriver.waitFor(() -> reported("/user/login"), 5000));
        assertFalse(reported("/user/phoneLogin"));
        assertEquals("110101199001010011", server.userInfo("gate0101").get("id_card"));
    }

    @Test
    public void registerPassesTheForcedRealNameScreenThenShowsTheSaveScreen() {
        // Set before the game starts so that openLogin shows the register form used below.
        server.setSwitch("login_switch", "3");
        startGame();
        Activity login = openLogin();
        SdkDriver.type(login, "sdk7477_login_account_account", "gate0102");
        SdkDriver.type(login, "sdk7477_login_account_psd", "secret02");
        SdkDriver.clickShown(login, "sdk7477_login_account_register");
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_real_name_bind") != null, 5000));
        // default_idcard_fcm on: the identity is filled in
        assertEquals("110101199001010000", text(login, "sdk7477_real_id_card"));
        SdkDriver.clickShown(login, "sdk7477_real_name_bind");
        assertTrue(SdkDriver.answerCaptcha(server, 5000));
        // After real-name binding, the register flow ends on the save screen, which shows the new
        // account and password.
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_get_account_login") != null, 5000));
        assertEquals("gate0102", text(login, "sdk7477_get_account_account"));
        assertEquals("secret02", text(login, "sdk7477_get_account_password"));
        // The prefilled ID is what the server stores.
        assertEquals("110101199001010000", server.userInfo("gate0102").get("id_card"));
    }
}
