/*
 * Covers phone login with an SMS code, and how the login_switch and reg_auto switches pick the
 * tabs. The first test requests a code, answers the captcha, reads the code the server recorded,
 * passes the real-name screen and then sets a password. The second test checks which page opens
 * first and which tab buttons appear. id resolves a view id by name through the activity's
 * resources.
 */
package com.lanrenia.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;

import org.junit.Test;

/** Phone login (ui.login.PhoneLoginFragment) and the tabs the switches pick. */
public class LoginPhoneTest extends LoginTestBase {

    @Test
    public void phoneCodeLoginPassesTheRealNameGateAndAsksForAPassword() {
        // With login_switch at 1, the phone page is the one typed into right away, with no tab
        // click.
        server.setSwitch("login_switch", "1");
        startGame();
        Activity login = openLogin();
        SdkDriver.type(login, "sdk7477_login_phone_phone", "13800001111");
        SdkDriver.clickShown(login, "sdk7477_login_phone_get_code");
        // A code request is sent only after the captcha is answered.
        assertTrue(SdkDriver.answerCaptcha(server, 5000));
        // The server keeps the last SMS code for each number. Polling until it exists makes sure
        // the code was sent before it is typed.
        assertTrue(SdkDriver.waitFor(() -> server.lastSmsCode("13800001111") != null, 5000));
        SdkDriver.type(login, "sdk7477_login_phone_code", server.lastSmsCode("13800001111"));
        SdkDriver.clickShown(login, "sdk7477_login_phone_login");
        // login_fcm is on and the new user has no ID card: the real-name screen comes first
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_real_name_bind") != null, 5000));
        // No login event of any kind is allowed before the real-name step, so the game hears
        // nothing while the gate is still open.
        assertNull(ExampleGameActivity.events.stream().filter(e -> e.startsWith("login:")).findAny().orElse(null));
        SdkDriver.clickShown(login, "sdk7477_real_name_bind");
        assertTrue(SdkDriver.answerCaptcha(server, 5000));
        // The uid is read only after the login request, because that request created the phone
        // user.
        String uid = (String) server.userInfo("13800001111").get("uid");
        assertTrue(waitForEvent("login: success " + uid + " 13800001111"));
        // Only the phone-login statistics path may be reported; a report under /user/login would
        // mean the account path ran.
        assertTrue(SdkDriver.waitFor(() -> reported("/user/phoneLogin"), 5000));
        assertFalse(reported("/user/login"));
        // the phone user has no password: the set-password screen opens
        Activity setPassword = awaitScreen("ChangePByPFragment");
        assertNotNull(setPassword);
        SdkDriver.type(setPassword, "sdk7477_frag_set_pwd_pwd", "phone123");
        SdkDriver.type(setPassword, "sdk7477_frag_set_pwd_pwd_again", "phone123");
        SdkDriver.clickShown(setPassword, "sdk7477_frag_set_pwd_commit");
        assertTrue(SdkDriver.waitFor(setPassword::isFinishing, 5000));
        assertEquals("设置成功", lastToast());
        // The server's pwd_status for this user turns to 1 once the password is set.
        assertEquals(1, server.userInfo("13800001111").get("pwd_status"));
    }

    @Test
    public void switchesPickTheTabsAndTheFirstPage() {
        server.setSwitch("reg_auto", "off");
        server.setSwitch("login_switch", "3");
        startGame();
        Activity login = openLogin();
        // register is off, so login_switch "3" falls back to the phone page
        assertNotNull(SdkDriver.shown(login, "sdk7477_login_phone_phone"));
        // With reg_auto off, the register tab button is hidden rather than disabled.
        assertEquals(View.GONE, login.findViewById(id(login, "sdk7477_login_bt_register")).getVisibility());
        SdkDriver.click(login, "sdk7477_login_bt_account");
        assertNotNull(SdkDriver.shown(login, "sdk7477_login_account_password"));
        // Opening the account tab replaces the phone page rather than stacking on top of it.
        assertNull(SdkDriver.shown(login, "sdk7477_login_phone_phone"));
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 when no id has that name, and findViewById then finds nothing.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
