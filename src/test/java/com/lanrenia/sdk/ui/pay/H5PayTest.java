/*
 * Checks the WeChat H5 pay screen through to its order log. PayTestBase.openH5PayBar brings
 * H5PayFragment to the point where its confirm bar shows. The test then hands the page's
 * WebViewClient an Alipay link, with a prepared return URL queued on PayTask, and taps confirm.
 * The server's reports are cleared just before the tap, so the pay_log_fix report found afterwards
 * comes from the confirm.
 */
package com.lanrenia.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.standin.StandInServer;

import org.junit.Test;

/** WeChat H5 pay (WeChat installed): H5PayFragment's page and its bar's order log (pay_log_fix). */
public class H5PayTest extends PayTestBase {

    @Test
    public void alipayReturnUrlLoadsAndTheConfirmBarReportsTheOrder() {
        Activity h5 = openH5PayBar("h5pay0401", "cp-h5");
        // an Alipay link on the page is taken by the Alipay SDK, which sends the page to its return URL
        WebView web = (WebView) SdkDriver.shown(h5, "sdk7477_wxweb");
        H5PayResultModel result = new H5PayResultModel();
        result.setReturnUrl(server.getBaseUrl() + "/pay/result?order_id=" + server.lastOrderId());
        // PayTask hands this queued model back for the intercepted link; its return URL is the
        // server's result page for the current order.
        PayTask.nextInterceptResult = result;
        // True means the client handled the Alipay link itself rather than letting the page load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/h5pay?order=1"));
        SdkDriver.idle(100);
        // The page was sent to the return URL from the model.
        assertEquals(result.getReturnUrl(), shadowOf(web).getLastLoadedUrl());
        server.clearReports();
        SdkDriver.clickShown(h5, "result_confirm");
        assertTrue(SdkDriver.waitFor(h5::isFinishing, 5000));
        // One matching report is enough: the pay_log_fix path, a valid signature, this order's id
        // and the order's 6.0 amount.
        boolean reported = false;
        for (StandInServer.Report report : server.reports()) {
            reported |= report.path.endsWith("/pay/pay_log_fix") && report.signOk
                    && server.lastOrderId().equals(report.params.get("orderid")) && "6.0".equals(report.params.get("paymoney"));
        }
        // On failure the message lists every report, which shows what was sent instead.
        assertTrue(server.reports().toString(), reported);
    }
}
