/*
 * Drives the coin ledger through a logged-in personal centre. Before the centre opens,
 * PersonalCenterDriver places recharge orders and coin payments on the server; each test then taps
 * the balance and reads the bought and spent tabs row by row. setUp makes a fresh driver and
 * tearDown stops it, so no ledger data carries from one test to the next.
 */
package com.lanrenia.sdk.ui.currency;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;

import android.view.View;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The coin ledger, opened from the balance in the personal centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CurrencySwitchFragmentTest {

    private static final String LIST = "sdk7477_list_view";
    private PersonalCenterDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void boughtAndSpentTabsShowTheLedger() {
        driver.order(30, "1", true); // a coin recharge, paid
        driver.payWithCoins(6, 1);
        SDKActivity centre = driver.openCentre();
        assertTrue(tap(centre, "sdk7477_personal_center_currency_num") instanceof CurrencySwitchFragment);
        // Recharging 30 and then spending 6 leaves 24.0. The balance arrives asynchronously, so
        // waitFor polls the text for up to three seconds.
        assertTrue(SdkDriver.waitFor(() -> "手游币:24.0".equals(text(centre, "currency_num")), 3000));
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 1, 3000));
        View bought = row(centre, LIST, 0);
        // Each bought row shows the balance right after that recharge, so it reads 30.00, not the
        // current 24.
        assertEquals("支付宝充值 +30.00 余额：30.00", text(bought, "item_title") + " " + text(bought, "item_consume")
                + " " + text(bought, "item_balance"));

        // Switching to the spent tab reloads the list, so the row count is awaited again before
        // row 0 is read.
        SdkDriver.click(centre, "consume");
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 1, 3000));
        View spent = row(centre, LIST, 0);
        // The payment of 6 was taken from 30, so the row's balance reads 24.00.
        assertEquals("元宝 -6.00 余额：24.00", text(spent, "item_title") + " " + text(spent, "item_consume")
                + " " + text(spent, "item_balance"));
    }

    @Test
    public void boughtListPagesByTenAndStopsAtTheLastPage() {
        for (int i = 0; i < 12; i++) {
            driver.order(6, "1", true);
        }
        SDKActivity centre = driver.openCentre();
        tap(centre, "sdk7477_personal_center_currency_num");
        // Twelve orders at ten rows per page: the first load shows 10 rows, and scrolling to the
        // end fetches the remaining 2.
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 10, 3000));
        scrollToEnd(list(centre, LIST));
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 12, 3000));
        // past the last page nothing more comes, and nothing repeats
        scrollToEnd(list(centre, LIST));
        // Scrolling past the last page must start no request. After the pause the count must still
        // be 12, which catches both an extra page and rows appended twice.
        SdkDriver.idle(500);
        assertEquals(12, rows(centre, LIST));
    }

    @Test
    public void eachNewPageComesIntoViewAndATabBuiltAgainStartsFromTheFirstPage() {
        for (int i = 0; i < 25; i++) {
            driver.order(6, "1", true);
        }
        // Twenty-five orders at ten per page give the bought tab three pages: 10, 10 and 5.
        driver.payWithCoins(6, 25);
        SDKActivity centre = driver.openCentre();
        tap(centre, "sdk7477_personal_center_currency_num");
        pageThroughTabBuiltAgain(centre, "purchase", PurchasedCurrencyFragment.class);
        pageThroughTabBuiltAgain(centre, "consume", UnpurchasedCurrencyFragment.class);
    }
}
