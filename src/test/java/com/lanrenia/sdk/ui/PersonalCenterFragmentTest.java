/*
 * Tests the personal centre that a logged-in player opens. Each test builds a PersonalCenterDriver
 * with loggedIn(), passing the names of any switches it wants off. It then opens the centre in an
 * SDKActivity and reads the centre's views by id name. Grid tiles are compared as the label list
 * that tiles() builds. Unread marks are checked by tile position through tileMark. The shared
 * driver field is set inside each test and stopped in tearDown.
 */
package com.lanrenia.sdk.ui;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.Md5Helper;
import com.lanrenia.sdk.ui.account.AccountFragment;
import com.lanrenia.sdk.ui.cash.CashListFragment;
import com.lanrenia.sdk.ui.currency.CurrencySwitchFragment;
import com.lanrenia.sdk.ui.gift.GiftBagFragment;
import com.lanrenia.sdk.ui.notice.NoticeFragment;
import com.lanrenia.sdk.ui.pay.CoinRechargeFragment;
import com.lanrenia.sdk.ui.payrecord.PayRecordTabFragment;
import com.lanrenia.sdk.ui.support.ItemState;
import com.lanrenia.sdk.ui.support.KefuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The personal centre as the float ball opens it for a new player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PersonalCenterFragmentTest {

    /**
     * Each test assigns this first, because tests pass different switch names to loggedIn; a test
     * that did not would make tearDown throw NullPointerException.
     */
    private PersonalCenterDriver driver;

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Reads every label from the grid's adapter, in adapter order. This relies on each adapter
     * item being an ItemState; any other type fails the cast.
     */
    private static List<String> tiles(Activity centre) {
        GridView grid = (GridView) SdkDriver.shown(centre, "sdk7477_personal_center_grid");
        List<String> labels = new ArrayList<>();
        // Counts the adapter rather than the visible children, so tiles not yet laid out are still
        // listed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((ItemState) grid.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    @Test
    public void centreShowsAccountBalanceTilesAndUnreadMarks() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        SDKActivity centre = driver.openCentre();
        assertEquals("账号：" + driver.username, text(centre, "sdk7477_personal_center_account_num"));
        // The balance arrives asynchronously, so the test polls for up to 3000 ms. A balance of 0
        // is shown with one decimal place, as "0.0".
        assertTrue(SdkDriver.waitFor(() -> text(centre, "sdk7477_personal_center_currency_num").equals("手游币：0.0"), 3000));
        // Fixes the default order of the tiles. The checks below depend on it: index 3 is "公告" and
        // index 5 is "代金券".
        assertEquals("[账号, 特权, 礼包, 公告, 客服, 代金券]", tiles(centre).toString());

        // two unread messages: a dot on the notice tile and the ticker; the new player's vouchers: "NEW"
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(centre, "sdk7477_pc_notic_layout") != null
                && tileMark(centre, 3, "sdk7477_item_point") && tileMark(centre, 5, "sdk7477_item_tips_new"), 3000));
        // The ticker shows the first unread message first, then changes to the second within 5000
        // ms.
        assertEquals("账号安全提醒", text(centre, "sdk7477_pc_notic_text"));
        assertTrue(SdkDriver.waitFor(() -> text(centre, "sdk7477_pc_notic_text").equals("充值优惠"), 5000));

        // coins credited by a payment: the COIN_CHANGE broadcast refreshes the balance
        driver.server.setCoinBalance(driver.username, 30);
        // Changing the balance on the server alone does not update the view. This broadcast makes
        // the centre fetch the balance again, and 30 is then shown as "30.0".
        centre.sendBroadcast(new Intent("com.lanrenia.action.COIN_CHANGE"));
        assertTrue(SdkDriver.waitFor(() -> text(centre, "sdk7477_personal_center_currency_num").equals("手游币：30.0"), 3000));
    }

    @Test
    public void eachTileAndLinkOpensItsPage() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        SDKActivity centre = driver.openCentre();
        // Names that start with "sdk7477_" are view ids and are tapped directly. All other names
        // are tile labels. The second entry is the fragment class that tapping the name must open.
        Object[][] pages = {
                {"账号", AccountFragment.class}, {"礼包", GiftBagFragment.class}, {"公告", NoticeFragment.class},
                {"客服", KefuFragment.class}, {"代金券", CashListFragment.class},
                {"sdk7477_personal_center_currency_num", CurrencySwitchFragment.class},
                {"sdk7477_personal_center_currency_recharge", CoinRechargeFragment.class},
                {"sdk7477_personal_center_pay_record", PayRecordTabFragment.class},
        };
        for (Object[] page : pages) {
            String name = (String) page[0];
            Object opened = name.startsWith("sdk7477_") ? tap(centre, name) : tapTile(centre, name);
            assertEquals(name, page[1], opened.getClass());
            // Lets the opened page settle, then goes back so that each tap starts from the centre.
            SdkDriver.idle(300);
            backTo(centre, PersonalCenterFragment.class);
        }

        // the member tile: the member page in a web window, with the md5 of the token
        tapTile(centre, "特权");
        Activity web = SdkDriver.awaitStarted(3000);
        assertTrue(top(web) instanceof WebViewFragment);
        assertEquals("会员俱乐部", text(web, "sdk7477_action_bar_title"));
        // The expected URL is the server base URL, then "/page/home?token=", then the md5 of the
        // session token.
        assertEquals(driver.server.getBaseUrl() + "/page/home?token=" + Md5Helper.md5(SessionManager.getInstance().getToken()),
                shadowOf(webView(web, "sdk7477_frag_web_container")).getLastLoadedUrl());
    }

    @Test
    public void switchesOffLeaveOutTheVoucherTileAndTheCoins() throws Exception {
        // Turning these two switches off removes the "代金券" tile and both currency views.
        driver = PersonalCenterDriver.loggedIn("coupon_switch", "coin_status");
        SDKActivity centre = driver.openCentre();
        assertEquals("[账号, 特权, 礼包, 公告, 客服]", tiles(centre).toString());
        assertNull(SdkDriver.shown(centre, "sdk7477_personal_center_currency_num"));
        assertNull(SdkDriver.shown(centre, "sdk7477_personal_center_currency_recharge"));
    }

    @Test
    public void unreadMarksFollowTheirTilesWhenAnEarlierTileIsOff() throws Exception {
        driver = PersonalCenterDriver.loggedIn("nav_homepage");
        SDKActivity centre = driver.openCentre();
        // With "nav_homepage" off, "特权" is gone and every later tile moves up by one.
        assertEquals("[账号, 礼包, 公告, 客服, 代金券]", tiles(centre).toString());
        // The dot moves from index 3 to 2 and "NEW" moves from 5 to 4, so each mark follows its
        // tile and not a fixed position.
        assertTrue(SdkDriver.waitFor(() -> tileMark(centre, 2, "sdk7477_item_point") && tileMark(centre, 4, "sdk7477_item_tips_new"), 3000));
        // Index 3 now holds "客服", which must not inherit the notice dot.
        assertFalse(tileMark(centre, 3, "sdk7477_item_point"));
    }

    @Test
    public void closedCentreStopsRefreshing() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        SDKActivity centre = driver.openCentre();
        PersonalCenterFragment page = (PersonalCenterFragment) top(centre);
        // tick counts the page's refreshes. Waiting until it passes 3 shows that the refresh loop
        // is running before the page is removed.
        assertTrue(SdkDriver.waitFor(() -> page.tick > 3, 5000));
        // commitNow removes the page synchronously, so the tick value read next is taken after the
        // removal.
        centre.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        long ticks = page.tick;
        // An unchanged count over 2500 ms of idling shows that refreshing stopped when the page
        // was removed.
        SdkDriver.idle(2500);
        assertEquals(ticks, page.tick);
    }
}
