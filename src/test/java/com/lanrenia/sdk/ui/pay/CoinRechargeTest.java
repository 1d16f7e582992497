/*
 * Drives coin recharge from the user centre with PersonalCenterDriver. Each test logs a player in
 * and opens the centre, then reaches CoinRechargeFragment either from its recharge entry or from a
 * voucher picked in CashListFragment. The first test applies a voucher to the default 30 package,
 * sets a pay password when the recharge asks for one, and pays the rest with Alipay through
 * PayFragment. The second starts from the voucher list and checks which package the recharge picks
 * for that voucher. Alipay's queued result and PayManager's static receiver are cleared before
 * each test.
 */
package com.lanrenia.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.pay.PayManager;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.cash.CashListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Coin recharge (CoinRechargeFragment) from the user centre and from a voucher; the new player has
 * the stand-in's two vouchers: 5 off from 30, 10 off from 68. Packages: 6, 30, 68, 128.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CoinRechargeTest {

    /**
     * Logged-in session and test server for the test; stop() shuts it down after each test.
     */
    private PersonalCenterDriver driver;
    private SDKActivity centre;

    @Before
    public void openCentre() throws Exception {
        // A null status makes PayTask answer unpaid, so only the 9000 queued just before the
        // Alipay tap lets the order through.
        PayTask.nextResultStatus = null;
        // PayManager's receiver is static, and a screen from an earlier test may still hold it;
        // clearing it keeps this test's PayFragment result separate.
        ReflectionHelpers.setStaticField(PayManager.class, "resultReceiver", null);
        driver = PersonalCenterDriver.loggedIn();
        centre = driver.openCentre();
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void rechargeWithAPickedVoucherPaysTheRestByPayFragment() {
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_personal_center_currency_recharge") instanceof CoinRechargeFragment);
        // 30 is the package the recharge page shows before any voucher is applied.
        assertTrue(SdkDriver.waitFor(() -> "30".equals(text("sdk7477_currency_recharge_money")), 5000));
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_currency_recharge_cash") instanceof CashListFragment);
        // the 10 off from 68 is refused for 30, the 5 off from 30 is taken
        assertTrue(SdkDriver.waitFor(() -> ((ListView) SdkDriver.shown(centre, "sdk7477_frag_cash_list")).getChildCount() == 2, 5000));
        // Position 1 is the 10-off voucher with a 68 minimum; 30 is below 68, so it is refused and
        // the list stays on top.
        pick(1);
        assertEquals("当前代金卷不满足使用条件", PayTestBase.lastToast());
        assertTrue(PersonalCenterDriver.top(centre) instanceof CashListFragment);
        pick(0);
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof CoinRechargeFragment, 3000));
        // The 30 package less the 5 voucher gives 25.
        assertEquals("25", text("sdk7477_currency_recharge_money"));
        // The checked box shows the voucher is in use for this recharge.
        assertTrue(((CheckBox) SdkDriver.shown(centre, "sdk7477_currency_recharge_checkbox")).isChecked());
        // no pay password yet: it is set first
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_currency_recharge") instanceof SetPayCodeFragment);
        SdkDriver.type(centre, "sdk7477_frag_set_pay_code_1", "123456");
        SdkDriver.type(centre, "sdk7477_frag_set_pay_code_2", "123456");
        SdkDriver.clickShown(centre, "sdk7477_frag_set_pay_code_submit");
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof CoinRechargeFragment, 5000));
        // With the password now set, the same recharge tap goes on to PayFragment.
        assertTrue(PersonalCenterDriver.tap(centre, "sdk7477_currency_recharge") instanceof PayFragment);
        assertEquals("30手游币", text("sdk7477_frag_pay_product"));
        // PayFragment charges 25.0 while the product stays 30 coins, because the voucher pays the
        // difference.
        assertEquals("25.0元", text("sdk7477_frag_pay_money"));
        // The coin channel is not offered when coins themselves are being bought.
        assertNull(SdkDriver.shown(centre, "sdk7477_frag_pay_currency"));
        PayTask.nextResultStatus = "9000";
        SdkDriver.clickShown(centre, "sdk7477_frag_pay_alipay");
        // The queued 9000 makes the Alipay pay succeed, which closes the centre screen.
        assertTrue(SdkDriver.waitFor(centre::isFinishing, 5000));
        // the server credits the order once paid: 25 paid plus the 5 voucher
        assertTrue(driver.server.markPaid(driver.server.lastOrderId()));
        assertEquals(30, driver.server.getCoinBalance(driver.username), 0.001);
    }

    @Test
    public void aVoucherFromTheListOpensTheRechargeWithItApplied() {
        assertTrue(PersonalCenterDriver.tapTile(centre, "代金券") instanceof CashListFragment);
        assertTrue(SdkDriver.waitFor(() -> ((ListView) SdkDriver.shown(centre, "sdk7477_frag_cash_list")).getChildCount() == 2, 5000));
        // From the voucher list, the 10-off voucher opens the recharge instead of being refused.
        pick(1);
        assertTrue(SdkDriver.waitFor(() -> PersonalCenterDriver.top(centre) instanceof CoinRechargeFragment, 3000));
        // the first package reaching its 68 minimum, less 10
        assertTrue(SdkDriver.waitFor(() -> "58".equals(text("sdk7477_currency_recharge_money")), 5000));
        assertTrue(text("sdk7477_currency_recharge_cash").contains("10元代金券"));
        assertTrue(((CheckBox) SdkDriver.shown(centre, "sdk7477_currency_recharge_checkbox")).isChecked());
        // Applying a voucher keeps the centre open; only a finished payment closes it.
        assertFalse(centre.isFinishing());
    }

    /**
     * Clicks a voucher row by its index among the list's visible children; with only two rows both
     * are shown, so the index matches the adapter position. The 200 ms idle lets the toast or page
     * change from the click happen before the next check.
     */
    private void pick(int position) {
        ListView list = (ListView) SdkDriver.shown(centre, "sdk7477_frag_cash_list");
        list.performItemClick(list.getChildAt(position), position, 0);
        SdkDriver.idle(200);
    }

    /**
     * Reads a shown TextView's text; a view that is missing or not a TextView makes this throw
     * instead of returning.
     */
    private String text(String idName) {
        return ((TextView) SdkDriver.shown(centre, idName)).getText().toString();
    }
}
