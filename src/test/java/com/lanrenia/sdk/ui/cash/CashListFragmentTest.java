/*
 * Tests the new player's voucher list opened from the centre. setUp logs a player in. tapVoucher
 * opens the list from the "代金券" tile, taps a row and returns whatever page ends up on top. Tapping
 * a voucher hands it to CoinRechargeFragment. The voucher is marked read in BulletinManager, and
 * its id is saved under "CASH_READED_IDS" in prefs, which must survive the list being reloaded.
 */
package com.lanrenia.sdk.ui.cash;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.helper.BulletinManager;
import com.lanrenia.sdk.net.bean.CashBean;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.PersonalCenterFragment;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.pay.CoinRechargeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The new player's vouchers, opened from the personal centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CashListFragmentTest {

    /**
     * The id name of the voucher list, used by both tests to find the list and its rows.
     */
    private static final String LIST = "sdk7477_frag_cash_list";
    private PersonalCenterDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the vouchers from the centre and taps one; returns the page it opens. */
    private static Fragment tapVoucher(SDKActivity centre, int position) {
        assertTrue(tapTile(centre, "代金券") instanceof CashListFragment);
        Fragment vouchers = top(centre);
        // Taps the row view at the given position with id 0, as a user tap would.
        list(centre, LIST).performItemClick(row(centre, LIST, position), position, 0);
        // The wait's result is ignored, so on timeout this returns the voucher list itself and the
        // caller's instanceof check fails.
        SdkDriver.waitFor(() -> top(centre) != vouchers, 3000);
        return top(centre);
    }

    @Test
    public void tappedVoucherGoesToCoinRechargeAndIsMarkedRead() {
        SDKActivity centre = driver.openCentre();
        Fragment recharge = tapVoucher(centre, 0);
        assertTrue(recharge instanceof CoinRechargeFragment);
        // The tapped voucher reaches the recharge page as the "M_CASH_BEAN" argument.
        CashBean voucher = (CashBean) recharge.getArguments().getSerializable("M_CASH_BEAN");
        assertEquals("5元代金券", voucher.getName());
        assertTrue(SdkDriver.waitFor(() -> "(5元代金券)".equals(text(centre, "sdk7477_currency_recharge_cash")), 3000));
        assertTrue(BulletinManager.getInstance().getCashTickets().get(0).isRead);
        // With one voucher read, the stored value is exactly its id, and the notice read ids stay
        // empty.
        assertEquals(voucher.getUserticketid(), PrefsUtils.getString(centre, "CASH_READED_IDS", ""));
        assertEquals("", PrefsUtils.getString(centre, "NOTICE_READED_IDS", ""));
    }

    @Test
    public void readMarksAreKeptWhenTheVouchersReload() {
        SDKActivity centre = driver.openCentre();
        // Before any voucher is read, the "代金券" tile at index 5 shows "NEW".
        assertTrue(SdkDriver.waitFor(() -> tileMark(centre, 5, "sdk7477_item_tips_new"), 3000));
        tapVoucher(centre, 0);
        backTo(centre, PersonalCenterFragment.class);
        tapVoucher(centre, 1);
        backTo(centre, PersonalCenterFragment.class);
        // Closing the centre makes the next openCentre load the vouchers again.
        SdkDriver.clickShown(centre, "sdk_7477_head_close");

        // the centre opened again reloads the vouchers; both stay read, so no "NEW"
        SDKActivity again = driver.openCentre();
        // The test waits for both vouchers to reload, then idles so that the stored read marks are
        // applied before they are checked.
        assertTrue(SdkDriver.waitFor(() -> BulletinManager.getInstance().getCashTickets().size() == 2, 3000));
        SdkDriver.idle(1500);
        assertTrue(BulletinManager.getInstance().getCashTickets().get(1).isRead);
        // With both vouchers read, the tile no longer shows "NEW".
        assertFalse(tileMark(again, 5, "sdk7477_item_tips_new"));
    }
}
