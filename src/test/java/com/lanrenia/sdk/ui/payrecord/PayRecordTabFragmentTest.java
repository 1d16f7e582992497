/*
 * Tests the pay-record tabs opened from the personal centre's record link. Orders are created
 * through the driver before the centre opens, so they are on the server when the tabs first load.
 * One test checks a paid row and a failed row and opens customer service from the failed row's
 * feedback link. The others check paging at ten rows per page and that each tab, when built again,
 * starts over from the first page.
 */
package com.lanrenia.sdk.ui.payrecord;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pay records, opened from the record link of the personal centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PayRecordTabFragmentTest {

    /**
     * The id name of the record list in each tab.
     */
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
    public void successAndFailedTabsAndFeedbackOpensCustomerService() {
        // One paid 6 and one unpaid 30 order: the first should list under the success tab, the
        // second under the fail tab.
        driver.order(6, "0", true);
        driver.order(30, "0", false);
        SDKActivity centre = driver.openCentre();
        assertTrue(tap(centre, "sdk7477_personal_center_pay_record") instanceof PayRecordTabFragment);
        // The success tab is the one shown first, with only the paid order.
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 1, 3000));
        View paid = row(centre, LIST, 0);
        assertEquals("6.0手游币 +6.00", text(paid, "item_title") + " " + text(paid, "item_consume"));
        // Paid rows hide the feedback link; it is only shown for failed rows.
        assertNotEquals(View.VISIBLE, paid.findViewById(id(centre, "item_feedback")).getVisibility());

        // The fail tab reloads the same list with the unpaid order.
        SdkDriver.click(centre, "fail");
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 1, 3000));
        View failed = row(centre, LIST, 0);
        assertEquals("30.0手游币 -30.00 反馈", text(failed, "item_title") + " " + text(failed, "item_consume")
                + " " + text(failed, "item_feedback"));

        // "反馈" opens the customer service page
        failed.findViewById(id(centre, "item_feedback")).performClick();
        Activity web = SdkDriver.awaitStarted(3000);
        assertTrue(top(web) instanceof WebViewFragment);
        assertEquals("客服中心", text(web, "sdk7477_action_bar_title"));
        // The feedback link opens the server's customer-service page in a WebViewFragment.
        assertEquals(driver.server.getBaseUrl() + "/page/kf", shadowOf(webView(web, "sdk7477_frag_web_container")).getLastLoadedUrl());
    }

    @Test
    public void successRecordsPageByTenAndStopAtTheLastPage() {
        // Twelve paid orders with ten per page: the first load shows 10, one scroll to the end
        // brings the last 2, and a further scroll finds no more.
        for (int i = 0; i < 12; i++) {
            driver.order(6, "0", true);
        }
        SDKActivity centre = driver.openCentre();
        tap(centre, "sdk7477_personal_center_pay_record");
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 10, 3000));
        scrollToEnd(list(centre, LIST));
        assertTrue(SdkDriver.waitFor(() -> rows(centre, LIST) == 12, 3000));
        // past the last page nothing more comes, and nothing repeats
        scrollToEnd(list(centre, LIST));
        // Gives a wrongly triggered extra load time to arrive before the count is checked again.
        SdkDriver.idle(500);
        assertEquals(12, rows(centre, LIST));
    }

    @Test
    public void eachNewPageComesIntoViewAndATabBuiltAgainStartsFromTheFirstPage() {
        // Twenty-five orders on each tab make three pages of 10, 10 and 5.
        for (int i = 0; i < 25; i++) {
            driver.order(6, "0", true);
            driver.order(6, "0", false);
        }
        SDKActivity centre = driver.openCentre();
        tap(centre, "sdk7477_personal_center_pay_record");
        // Runs the same paging check for each tab with the fragment class expected for it.
        pageThroughTabBuiltAgain(centre, "success", PaySuccessFragment.class);
        pageThroughTabBuiltAgain(centre, "fail", PayFailedFragment.class);
    }
}
