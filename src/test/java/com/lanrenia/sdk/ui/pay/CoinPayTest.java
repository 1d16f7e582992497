/*
 * Drives platform-coin payment from PayFragment through CurrencyPayFragment and
 * PayPwdInputFragment. The helper logs a new player in with pay_fcm and pay_type off, sets the pay
 * password 123456 through ServerApi, and opens PayFragment for a 6.0 order. One test pays from a
 * balance of 100 and expects 94 to remain. The other hits the short-balance toast first, then
 * types a wrong password, and checks that no pay event is sent and nothing is charged.
 */
package com.lanrenia.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.http.listener.ServerApi;

import org.junit.Test;

/** Platform coins from PayFragment: CurrencyPayFragment, the pay password box, payPlatformGame. */
public class CoinPayTest extends PayTestBase {

    private Activity openPayWithPayPassword(String cpOrderId) {
        loginPlayer("coin0301", "pay_fcm", "off", "pay_type", "off");
        // call returns null only when the server answered with success, so this confirms the
        // password exists before the pay box asks for it.
        assertNull(call(l -> ServerApi.getInstance().setSecPassword(game, "123456", l)));
        Activity screen = pay(order(cpOrderId, 6));
        assertTrue(waitForTop(screen, PayFragment.class));
        return screen;
    }

    @Test
    public void enoughCoinsPayWithThePayPasswordAndReachOnSuccess() {
        Activity screen = openPayWithPayPassword("cp-coin");
        // The balance is set after PayFragment is open but before the coin button is tapped, so
        // the coin page loads 100.
        server.setCoinBalance(username, 100);
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_currency");
        assertTrue(waitForTop(screen, CurrencyPayFragment.class));
        assertTrue(SdkDriver.waitFor(() -> text(screen, "sdk7477_frag_currency_balance").startsWith("100"), 5000));
        assertEquals("需支付：6.0元", text(screen, "sdk7477_frag_currency_amount"));
        SdkDriver.clickShown(screen, "sdk7477_frag_currency_pay");
        assertTrue(waitForTop(screen, PayPwdInputFragment.class));
        SdkDriver.type(screen, "sdk7477_frag_pay_code_code", "123456");
        assertTrue(waitForEvent("pay: success"));
        assertEquals("pay: success cp-coin " + server.lastOrderId(), event("pay:"));
        // 100 less the 6.0 order leaves 94; the 0.001 delta allows for the double balance.
        assertEquals(94, server.getCoinBalance(username), 0.001);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shortBalanceToastsAndAWrongPayPasswordShowsTheServersMessage() {
        Activity screen = openPayWithPayPassword("cp-short");
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_currency");
        // No balance has been set yet, so the coin tap only toasts, and PayFragment stays on top.
        assertTrue(SdkDriver.waitFor(() -> "手游币不足".equals(lastToast()), 5000));
        assertTrue(top(screen) instanceof PayFragment);
        // 6 exactly covers the 6.0 order, so the next tap opens the coin page.
        server.setCoinBalance(username, 6);
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_currency");
        assertTrue(waitForTop(screen, CurrencyPayFragment.class));
        SdkDriver.clickShown(screen, "sdk7477_frag_currency_pay");
        assertTrue(waitForTop(screen, PayPwdInputFragment.class));
        SdkDriver.type(screen, "sdk7477_frag_pay_code_code", "654321");
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(screen, "sdk7477_frag_pay_code_error_tip") != null, 5000));
        assertEquals("支付密码错误", text(screen, "sdk7477_frag_pay_code_error_tip"));
        // The short idle gives the screen time to move on, so the check after it shows that a
        // wrong password keeps the password box open.
        SdkDriver.idle(300);
        assertTrue(top(screen) instanceof PayPwdInputFragment);
        assertNull(event("pay:"));
        // Still 6: a rejected password takes no coins.
        assertEquals(6, server.getCoinBalance(username), 0.001);
    }
}
