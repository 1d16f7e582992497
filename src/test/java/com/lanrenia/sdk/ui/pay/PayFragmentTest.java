/*
 * Tests PayFragment as PaymentLauncher opens it, for a 6.0 order, one channel per test, with the
 * outcome read from the game's pay events. openPayFragment prepends pay_fcm off and pay_type off
 * to the test's own switches, logs a new player in, and waits for PayFragment on top. The tests
 * cover a successful and an unpaid Alipay pay, a cancelled ipaynow WeChat pay, WeChat H5 without
 * WeChat installed, and the bank-card cashier page. That last one reports its result by broadcast
 * after browse walks the cashier WebView to the result page.
 */
package com.lanrenia.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.ui.WebViewFragment;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** PayFragment as PaymentLauncher opens it (pay_fcm and pay_type off), each channel to the game's PayNotifier. */
public class PayFragmentTest extends PayTestBase {

    /**
     * The four fixed entries go first; loginPlayer applies the pairs in order, so a test passing
     * pay_fcm or pay_type again would override them. For example, ("wechat_switch", "off") becomes
     * an array of six entries.
     */
    private Activity openPayFragment(String cpOrderId, String... switches) {
        String[] all = new String[switches.length + 4];
        all[0] = "pay_fcm";
        all[1] = "off";
        all[2] = "pay_type";
        all[3] = "off";
        System.arraycopy(switches, 0, all, 4, switches.length);
        loginPlayer("payer0201", all);
        Activity screen = pay(order(cpOrderId, 6));
        // The tag shows the screen was opened for PayFragment, before waiting for the page itself.
        assertEquals("PayFragment", screen.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertTrue(waitForTop(screen, PayFragment.class));
        return screen;
    }

    private static boolean shown(Activity activity, String idName) {
        return SdkDriver.shown(activity, idName) != null;
    }

    @Test
    public void showsTheOrderAndTheAllowedChannelsAndAlipayPaidReachesOnSuccess() {
        // With WeChat and bank card switched off, only Alipay and coins should be offered.
        Activity screen = openPayFragment("cp-ali", "wechat_switch", "off", "wechat_native_switch", "off",
                "bankcard_switch", "off");
        assertEquals("一区", text(screen, "sdk7477_frag_pay_area"));
        assertEquals("勇者", text(screen, "sdk7477_frag_pay_role"));
        assertEquals("6.0元", text(screen, "sdk7477_frag_pay_money"));
        // The order's count 60 and product name make up this label; the amount 6 is shown as 6.0.
        assertEquals("60元宝", text(screen, "sdk7477_frag_pay_product"));
        assertTrue(shown(screen, "sdk7477_frag_pay_alipay") && shown(screen, "sdk7477_frag_pay_currency"));
        assertFalse(shown(screen, "sdk7477_frag_pay_wechat") || shown(screen, "sdk7477_frag_pay_card"));
        PayTask.nextResultStatus = "9000";
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_alipay");
        assertTrue(waitForEvent("pay: success"));
        assertEquals("pay: success cp-ali " + server.lastOrderId(), event("pay:"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidAlipayReachesOnFailedAndCancelledIpaynowOnCancel() {
        // No Alipay status is queued, so the Alipay pay comes back unpaid.
        Activity screen = openPayFragment("cp-unpaid", "wechat_native_switch", "off");
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_alipay");
        assertTrue(waitForEvent("pay: failed"));
        // The failed event carries the code 4000 and an empty message after the trailing space.
        assertEquals("pay: failed cp-unpaid 4000 ", event("pay:"));
        assertTrue(screen.isFinishing());
        // WeChat through ipaynow, the player backs out of it
        Activity again = pay(order("cp-cancel", 6));
        assertTrue(waitForTop(again, PayFragment.class));
        // Queues respCode 02 for the ipaynow plugin, which this test expects to end in onCancel.
        IpaynowPlugin.nextRespCode = "02";
        SdkDriver.clickShown(again, "sdk7477_frag_pay_wechat");
        assertTrue(waitForEvent("pay: cancel"));
        assertEquals("pay: cancel cp-cancel", event("pay: cancel"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wechatH5WithoutWeChatInstalledClosesWithAToast() {
        // With default switches and WeChat not installed, the WeChat tap closes the screen and
        // shows a toast instead of starting anything.
        Activity screen = openPayFragment("cp-nowx");
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_wechat");
        assertTrue(SdkDriver.waitFor(screen::isFinishing, 5000));
        // Lets the toast post after the screen finishes.
        SdkDriver.idle(200);
        assertEquals("用户未安装微信", lastToast());
        assertNull(SdkDriver.openStarted());
        assertNull(event("pay:"));
    }

    @Test
    public void bankCardCashierPageResultComesByBroadcast() throws Exception {
        Activity screen = openPayFragment("cp-card");
        SdkDriver.clickShown(screen, "sdk7477_frag_pay_card");
        // The bank-card tap starts a separate screen whose WebViewFragment shows the server's
        // cashier page for this order.
        Activity cashier = SdkDriver.awaitStarted(5000);
        assertNotNull(cashier);
        assertTrue(waitForTop(cashier, WebViewFragment.class));
        String url = cashier.getIntent().getStringExtra("KEY_FRAGMENT_WEB_URL");
        assertTrue(url, url.contains("/pay/cashier?order_id=" + server.lastOrderId()));
        // the player pays on the cashier page and taps "done": it lands on the result page
        server.markPaid(server.lastOrderId());
        browse(cashier, url.replace("/pay/cashier", "/pay/result"));
        // Backing out of the result page is what sends the result broadcast, and the broadcast
        // reaches onSuccess.
        cashier.onBackPressed();
        assertTrue(waitForEvent("pay: success"));
        assertEquals("pay: success cp-card " + server.lastOrderId(), event("pay:"));
        // Both PayFragment's screen and the cashier screen are closed.
        assertTrue(screen.isFinishing() && cashier.isFinishing());
    }

    /** Plays the browser engine for the screen's WebView: opens the URL (following redirects) and tells its client. */
    static void browse(Activity activity, String url) throws Exception {
        FrameLayout container = (FrameLayout) SdkDriver.shown(activity, "sdk7477_frag_web_container");
        WebView webView = (WebView) container.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL the client takes over is never loaded, just as a real browser engine would leave
        // it.
        if (client.shouldOverrideUrlLoading(webView, url)) {
            return;
        }
        // HttpURLConnection follows same-protocol redirects by default; getResponseCode sends the
        // request, and getURL then gives the URL it finally landed on.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.getResponseCode();
        String landed = connection.getURL().toString();
        connection.disconnect();
        // The shadow WebView only records loadUrl, so the client's page-start and page-finish
        // callbacks are called here by hand, in the order a page load fires them.
        webView.loadUrl(landed);
        client.onPageStarted(webView, landed, null);
        client.onPageFinished(webView, landed);
        SdkDriver.idle(100);
    }
}
