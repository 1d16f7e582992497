/*
 * Tests the account menu that the centre's "账号" tile opens. Before each test, a player logged in
 * with the "login_fcm" switch opens the centre and the menu. Each test then drives one account
 * screen until the server records the change. It checks the toast, the user info the server holds,
 * and that the same menu entry now opens a different screen (BoundPhoneFragment,
 * RealNameInfoFragment). SMS codes come through sendCode, which answers the captcha and types the
 * code the server recorded for the number.
 */
package com.lanrenia.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account menu of the user centre (ui.account.AccountFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class AccountScreensTest {

    /**
     * Set in openAccountMenu and shared by every test and helper. The driver also provides the
     * server, username and password.
     */
    private PersonalCenterDriver driver;
    private SDKActivity centre;

    @Before
    public void openAccountMenu() throws Exception {
        driver = PersonalCenterDriver.loggedIn("login_fcm");
        centre = driver.openCentre();
        // The assertion guarantees that every test starts on AccountFragment.
        assertTrue(PersonalCenterDriver.tapTile(centre, "账号") instanceof AccountFragment);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void bindPhoneThenTheBoundPhoneScreenShowsTheMaskedNumber() {
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_bind_phone") instanceof BindPhoneFragment);
        sendCode("sdk7477_bind_phone_phone", "sdk7477_bind_phone_get_code", "sdk7477_bind_phone_code", "13900002222");
        SdkDriver.clickShown(centre, "sdk7477_bind_phone_bind");
        // After a successful bind the screen pops back to the account menu, so the test waits up
        // to 5000 ms for that.
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900002222", driver.server.userInfo(driver.username).get("phone"));
        // Once a phone is bound, the same entry opens BoundPhoneFragment instead of the bind
        // screen.
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_bind_phone") instanceof BoundPhoneFragment);
        // The first 3 and last 4 digits are kept and the middle 4 are masked: 13900002222 becomes
        // 139****2222.
        assertEquals("绑定手机：139****2222", text("sdk7477_binding_phone"));
    }

    @Test
    public void changePasswordThenLogoutAndLogInWithTheNewOne() {
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_change_pwd") instanceof ChangePasswordFragment);
        SdkDriver.type(centre, "sdk7477_change_pwd_1_old_pwd", driver.password);
        SdkDriver.type(centre, "sdk7477_change_pwd_1_new_pwd", "newpass789");
        SdkDriver.clickShown(centre, "sdk7477_change_pwd_1_commit");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Logging out reports the event to the game, finishes the centre and starts a login
        // activity, in that order of checks.
        SdkDriver.clickShown(centre, "sdk7477_account_logout");
        assertTrue(ExampleGameActivity.events.contains("logout: success"));
        assertTrue(centre.isFinishing());
        Activity login = SdkDriver.awaitStarted(3000);
        // The started activity is recognised as the login screen by its fragment tag extra.
        assertEquals("LoginFragment", login.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        SdkDriver.click(login, "sdk7477_login_bt_account");
        SdkDriver.type(login, "sdk7477_login_account_account", driver.username);
        SdkDriver.type(login, "sdk7477_login_account_password", "newpass789");
        SdkDriver.clickShown(login, "sdk7477_login_account_login");
        assertTrue(SdkDriver.waitFor(login::isFinishing, 5000));
        // Two login successes are expected: the login made before the test, and this one with the
        // new password.
        assertEquals(2, ExampleGameActivity.events.stream().filter(e -> e.startsWith("login: success")).count());
    }

    @Test
    public void upgradeBindsAPhoneWithAPasswordThenTheSmsCodeResetsThePassword() {
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_upgrade") instanceof AccountUpgradeFragment);
        sendCode("sdk7477_account_upgrade_phone", "sdk7477_account_upgrade_get_code", "sdk7477_account_upgrade_code", "13700003333");
        SdkDriver.type(centre, "sdk7477_account_upgrade_pwd", "upgrade123");
        SdkDriver.clickShown(centre, "sdk7477_account_upgrade_bind");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700003333", driver.server.userInfo(driver.username).get("phone"));
        // reset by SMS code, reached from the change-password screen
        PersonalCenterDriver.tap(centre, "sdk7477_account_change_pwd");
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_change_pwd_to_phone") instanceof ResetPasswordFragment);
        sendCode("sdk7477_change_pwd_2_phone", "sdk7477_change_pwd_2_get_code", "sdk7477_change_pwd_2_code", "13700003333");
        SdkDriver.type(centre, "sdk7477_change_pwd_2_new_pwd", "reset4567");
        SdkDriver.clickShown(centre, "sdk7477_change_pwd_2_commit");
        assertTrue(SdkDriver.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the reset, the server holds no SMS code for the number.
        assertTrue(driver.server.lastSmsCode("13700003333") == null);
    }

    @Test
    public void realNameBindsTheIdCardThenTheInfoScreenShowsItMasked() {
        // The player starts without real-name information, so the menu entry must open the bind
        // screen.
        assertFalse(SessionManager.getInstance().getUserInfo().isRealName());
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_real_name") instanceof RealNameFragment);
        SdkDriver.type(centre, "sdk7477_real_name", "李四");
        SdkDriver.type(centre, "sdk7477_real_id_card", "110101199001010011");
        SdkDriver.clickShown(centre, "sdk7477_real_name_bind");
        // Binding is preceded by a captcha that must be answered within 5000 ms.
        assertTrue(SdkDriver.answerCaptcha(driver.server, 5000));
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("110101199001010011", driver.server.userInfo(driver.username).get("id_card"));
        assertTrue(SessionManager.getInstance().getUserInfo().isRealName());
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_real_name") instanceof RealNameInfoFragment);
        // The name keeps only its last character, so "李四" becomes "*四".
        assertEquals("姓名：*四", text("sdk7477_realed_name"));
        // An 18-digit ID keeps its first 4 and last 4 digits with 10 stars between:
        // 110101199001010011 becomes 1101**********0011.
        assertEquals("身份证号：1101**********0011", text("sdk7477_realed_idcard"));
    }

    /** Types the phone, gets the SMS code through the captcha dialog and types it. */
    private void sendCode(String phoneId, String getCodeId, String codeId, String phone) {
        // The phone must be typed before the code is requested. After the captcha, the test waits
        // until the server has recorded a code for that number, then types it.
        SdkDriver.type(centre, phoneId, phone);
        SdkDriver.clickShown(centre, getCodeId);
        assertTrue(SdkDriver.answerCaptcha(driver.server, 5000));
        assertTrue(SdkDriver.waitFor(() -> driver.server.lastSmsCode(phone) != null, 5000));
        SdkDriver.type(centre, codeId, driver.server.lastSmsCode(phone));
    }

    /**
     * Reads a view's text from the centre. A missing id or a view that is not a TextView makes it
     * throw.
     */
    private String text(String idName) {
        return ((TextView) SdkDriver.shown(centre, idName)).getText().toString();
    }
}
