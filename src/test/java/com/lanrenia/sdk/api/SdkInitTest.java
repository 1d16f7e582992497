/*
 * A fresh server is started before each test and stopped after it. Each test drives SDK7477.init
 * through the example game and checks both the events the game records and what the SDK stores.
 * The success case goes through SdkDriver.startGame; the failure case builds the activity directly
 * and calls init with bad params.
 */
package com.lanrenia.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.ExampleSettings;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.bean.InitParams;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.helper.SDKInitializer;
import com.lanrenia.sdk.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SDK7477.init as the example game calls it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SdkInitTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkDriver.startServer();
        // The event list is static and outlives a test, so it is emptied before each one.
        ExampleGameActivity.events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initRunsFromTheGameToInitSuccess() {
        // The launch screen, then the day's bulletins, which the player closes.
        Activity game = SdkDriver.startGame();
        assertEquals("[init: success]", ExampleGameActivity.events.toString());
        // The params are stored where the SDK reads them back.
        assertEquals(ExampleSettings.get("tgKey"), SDKInitializer.getInstance().getTgKey(game));
        assertEquals(ExampleSettings.get("appId"), SDKInitializer.getInstance().getAppId(game));
        // No IMEI or MEID here: the device ID falls back to the fingerprint of the device.
        assertTrue(PrefsUtils.getString(game, "DEVICE_IMEI"), PrefsUtils.getString(game, "DEVICE_IMEI").matches("[0-9A-F]{32}"));
    }

    @Test
    public void appIdWithSpaceFailsAndThrows() {
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Cleared again after setup, so only the events from the init call below are compared.
        ExampleGameActivity.events.clear();
        // The same settings as the example game, except for an AppId with a space in it.
        InitParams bad = new InitParams("100 01", ExampleSettings.get("appKey"), ExampleSettings.get("platform"),
                ExampleSettings.get("tgKey"), ExampleSettings.get("ttAppName"), ExampleSettings.get("ttAppId"),
                ExampleSettings.get("ksAppName"), ExampleSettings.get("ksAppId"));
        // init both reports the failure to the game and throws; the next two lines check each
        // side.
        SDKException thrown = assertThrows(SDKException.class, () -> SDK7477.getInstance().init(game, bad));
        assertEquals("1005", thrown.getErrorCode());
        assertEquals("[init: failed 1005 AppId不能出现空格]", ExampleGameActivity.events.toString());
    }
}
