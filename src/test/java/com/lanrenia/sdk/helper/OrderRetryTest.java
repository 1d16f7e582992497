/*
 * Exercises the H5 order log retry. failedH5Report opens the H5 pay bar, makes the server refuse
 * the next report and cancels, which leaves one kept order with one attempt. retry() then runs
 * OrderRetryTask once by hand, times() reads the kept attempts from OrderDao, and logsSent()
 * counts the pay_log_fix requests that reached the server for that order. The Kuaishou channel
 * flag is set before each test and cleared after, since SessionManager is shared across tests.
 */
package com.lanrenia.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.kwai.monitor.log.TurboAgent;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.db.OrderDao;
import com.lanrenia.sdk.net.bean.PayH5OrderBean;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.ui.pay.PayTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An H5 order log that failed to reach the server: kept in OrderDao and resent by OrderRetryTask. */
public class OrderRetryTest extends PayTestBase {

    private Context app;
    private String orderId;

    @Before
    public void kuaishouBuild() {
        // a game built for the Kuaishou channel, so a purchase report shows in TurboAgent.calls
        SessionManager.getInstance().setKuaishouChannel(true);
        // Emptied so that purchase reports from earlier tests cannot satisfy or spoil the checks.
        TurboAgent.calls.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void defaultBuild() {
        SessionManager.getInstance().setKuaishouChannel(false);
    }

    /** The H5 bar's report fails: the order is kept with one attempt. */
    private void failedH5Report(String name) {
        Activity h5 = openH5PayBar(name, "cp-retry");
        // Remembered for times() and logsSent(), which both match on this id.
        orderId = server.lastOrderId();
        server.failNextReports(1);
        SdkDriver.clickShown(h5, "result_cancel");
        assertTrue(SdkDriver.waitFor(h5::isFinishing, 5000));
        assertEquals(1, times());
    }

    /** The kept order's attempts, or 0 when it is gone. */
    private int times() {
        // A linear scan of every kept order; the 0 result also covers an order removed after
        // success or after giving up.
        for (PayH5OrderBean order : OrderDao.getInstance(app).queryAllOrders()) {
            if (order.getOrderId().equals(orderId)) {
                return order.getTimes();
            }
        }
        return 0;
    }

    /** One run of the retry, as the timer started at login makes each minute. */
    private void retry() {
        // Called directly on the test thread; its effects are awaited with waitFor, not assumed
        // done when run returns.
        new OrderRetryTask(new OrderRetryRunner(LoginHelper.getInstance(), app)).run();
    }

    private int logsSent() {
        int sent = 0;
        for (StandInServer.Report report : server.reports()) {
            // Only pay_log_fix requests carrying this order id count, refused ones included.
            if (report.path.endsWith("/pay/pay_log_fix") && orderId.equals(report.params.get("orderid"))) {
                sent++;
            }
        }
        return sent;
    }

    @Test
    public void retryResendsTheOrderAndReportsThePurchase() {
        failedH5Report("retry0501");
        retry();
        // The order leaves OrderDao once the resend succeeds, and then the purchase of 6.0 goes to
        // TurboAgent.
        assertTrue(SdkDriver.waitFor(() -> times() == 0, 5000));
        assertTrue(TurboAgent.calls.toString(), SdkDriver.waitFor(() -> TurboAgent.calls.contains("TurboAgent.onPay(6.0)"), 5000));
    }

    @Test
    public void retryGivesUpAtItsLimit() {
        failedH5Report("retry0502");
        // 100 refusals outlast every retry here, so each run only raises the attempt count.
        server.failNextReports(100);
        // Capped at 20 runs so that a count which stops rising still ends the loop; each run must
        // raise the count within 5 s.
        for (int run = 0; run < 20 && times() < 14; run++) {
            int before = times();
            retry();
            assertTrue(SdkDriver.waitFor(() -> times() > before, 5000));
        }
        assertEquals(14, times());
        int sent = logsSent();
        // At 14 attempts, one more run drops the order without sending it. The log count stays as
        // before, and the 300 ms idle gives a late send time to show up.
        retry();
        assertTrue(SdkDriver.waitFor(() -> times() == 0, 5000));
        SdkDriver.idle(300);
        assertEquals(sent, logsSent());
        assertFalse(TurboAgent.calls.toString(), TurboAgent.calls.contains("TurboAgent.onPay(6.0)"));
    }
}
