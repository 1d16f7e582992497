/*
 * Walks the pay password through the user centre's account menu within one logged-in session. The
 * first tap on the pay-password entry opens SetPayCodeFragment. After that it opens
 * ChangePayPwdFragment, which asks for the old password while no phone is bound and for an SMS
 * code once a phone is bound. After each step, accepted asks the server directly whether the new
 * password works. smsCode gets each SMS code through the captcha dialog and waits for a newly sent
 * code.
 */
package com.lanrenia.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.account.AccountFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pay password from the user centre's account menu: set, change with the old one, reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PayPasswordTest {

    /**
     * Logged-in session and test server; its server also supplies the SMS codes.
     */
    private PersonalCenterDriver driver;
    private SDKActivity centre;

    @Before
    public void openAccountMenu() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        centre = driver.openCentre();
        // Every test starts from the account menu, so each step below returns to AccountFragment.
        assertTrue(PersonalCenterDriver.tapTile(centre, "账号") instanceof AccountFragment);
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void setThenChangeWithTheOldOneThenResetBySmsCode() {
        // The label reads as "set" only while the player has no pay password.
        assertEquals("设置支付密码", text("sdk7477_account_set_pay_code"));
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_set_pay_code") instanceof SetPayCodeFragment);
        SdkDriver.type(centre, "sdk7477_frag_set_pay_code_1", "123456");
        SdkDriver.type(centre, "sdk7477_frag_set_pay_code_2", "123456");
        SdkDriver.clickShown(centre, "sdk7477_frag_set_pay_code_submit");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("设置成功", PayTestBase.lastToast());
        // Proves the server stored 123456 rather than just closing the page.
        assertTrue(accepted("123456"));

        // no phone bound: the old pay password and a new one
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_set_pay_code") instanceof ChangePayPwdFragment);
        SdkDriver.type(centre, "sdk7477_frag_pay_code_forget_pay_code_first", "123456");
        SdkDriver.type(centre, "sdk7477_frag_pay_code_forget_pay_code_second", "654321");
        SdkDriver.clickShown(centre, "sdk7477_frag_pay_code_forget_update_pwd");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("修改成功", PayTestBase.lastToast());
        assertTrue(accepted("654321"));

        // with a phone bound: the SMS code and a new one
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_bind_phone") != null);
        // The same phone is used again below; smsCode waits for a code different from the one
        // already sent for it.
        smsCode("sdk7477_bind_phone_phone", "sdk7477_bind_phone_get_code", "sdk7477_bind_phone_code", "13900004444");
        SdkDriver.clickShown(centre, "sdk7477_bind_phone_bind");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_account_set_pay_code") instanceof ChangePayPwdFragment);
        // The change form shows the bound phone.
        assertEquals("13900004444", text("sdk7477_frag_pay_code_forget_phone"));
        smsCode("sdk7477_frag_pay_code_forget_phone", "sdk7477_frag_pay_code_forget_get_code", "sdk7477_frag_pay_code_forget_code", "13900004444");
        SdkDriver.type(centre, "sdk7477_frag_pay_code_forget_pay_code", "112233");
        SdkDriver.clickShown(centre, "sdk7477_frag_pay_code_forget_update");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof AccountFragment, 5000));
        assertEquals("修改成功", PayTestBase.lastToast());
        // 112233 is now the password that works, after 123456 and then 654321.
        assertTrue(accepted("112233"));
    }

    /** Whether the server takes the pay password (ServerApi.checkSecPassword, as the pay box sends it). */
    private boolean accepted(String payPassword) {
        // call gives null only when checkSecPassword reached onSuccess; an error message means the
        // server refused the password.
        return PayTestBase.call(l -> ServerApi.getInstance().checkSecPassword(centre, payPassword, l)) == null;
    }

    /** Types the phone, gets the SMS code through the captcha dialog and types it. */
    private void smsCode(String phoneId, String getCodeId, String codeId, String phone) {
        SdkDriver.type(centre, phoneId, phone);
        // The code sent before this tap is kept, so the wait below only passes on a newly sent
        // code. This matters when the same phone got a code earlier, as during binding.
        String before = driver.server.lastSmsCode(phone);
        SdkDriver.clickShown(centre, getCodeId);
        // The get-code tap opens a captcha that must be answered before the server sends the SMS.
        assertTrue(SdkDriver.answerCaptcha(driver.server, 5000));
        assertTrue(SdkDriver.waitFor(() -> driver.server.lastSmsCode(phone) != null && !driver.server.lastSmsCode(phone).equals(before), 5000));
        SdkDriver.type(centre, codeId, driver.server.lastSmsCode(phone));
    }

    /**
     * Reads a shown TextView's text; a missing view or one of another type makes this throw.
     */
    private String text(String idName) {
        return ((TextView) SdkDriver.shown(centre, idName)).getText().toString();
    }
}
