package com.lanrenia.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.ui.WebViewFragment;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.ui.pay.PayTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** SDK7477.pay as the game calls it, up to the screen PaymentLauncher opens. */
public class PayLauncherTest extends PayTestBase {

    @Test
    public void notLoggedInShowsToastAndNoCallback() {
        // The game is built but nobody logs in, so pay meets no session.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        SdkDriver.idle(300);
        dropStarted();
        pay(order("cp-nologin", 6));
        assertEquals("用户未登录", lastToast());
        // Neither a started activity nor a pay event reached the game.
        assertNull(SdkDriver.openStarted());
        assertNull(event("pay:"));
    }

    @Test
    public void realNameGateThenPayAgainOpensTheSignedWebCashier() throws Exception {
        loginPlayer("payer0101");
        Activity gate = pay(order("cp-gate", 6));
        // The gate is an SDKActivity holding RealNameFragment, told through the type extra that it
        // came from pay.
        assertEquals("RealNameFragment", gate.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertEquals("pay", gate.getIntent().getStringExtra("type"));
        assertTrue(waitForTop(gate, RealNameFragment.class));
        SdkDriver.type(gate, "sdk7477_real_name", "张三");
        SdkDriver.type(gate, "sdk7477_real_id_card", "110101199001010011");
        SdkDriver.clickShown(gate, "sdk7477_real_name_bind");
        assertTrue(SdkDriver.answerCaptcha(server, 5000));
        // bound: the gate closes and the pay goes on to the web cashier (pay_type on)
        Activity cashier = SdkDriver.awaitStarted(5000);
        assertNotNull(cashier);
        assertTrue(SdkDriver.waitFor(gate::isFinishing, 3000));
        assertEquals("WebFragment", cashier.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertTrue(waitForTop(cashier, WebViewFragment.class));
        String url = cashier.getIntent().getStringExtra("KEY_FRAGMENT_WEB_URL");
        assertEquals("/pay/wap", Uri.parse(url).getPath());
        // the server reads the signed order from the URL
        String page;
        // A real HTTP fetch of the cashier URL; the page must show the amount 6 and the order id
        // the server made last.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("金额：¥6") && page.contains(server.lastOrderId()));
        assertNull(event("pay:"));
    }

    @Test
    public void webPayFromTheApplicationContextOpensTheCashierInANewTask() {
        // With the pay_fcm switch off, the pay goes straight to the cashier and no gate opens.
        loginPlayer("payer0102", "pay_fcm", "off");
        SDK7477.getInstance().pay(game.getApplicationContext(), role(), order("cp-app", 6));
        Activity cashier = SdkDriver.awaitStarted(5000);
        assertNotNull(cashier);
        assertEquals("WebFragment", cashier.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        // An application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((cashier.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
