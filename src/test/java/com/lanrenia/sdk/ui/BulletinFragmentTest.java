/*
 * Follows the two bulletin paths. One is the day's bulletin that LaunchFragment shows during init,
 * which can be hidden for the rest of the day. The other is the player's bulletin that
 * LoginHelper.showBulletins opens after login. inits() counts the game's "init: success" events,
 * which tells whether closing the bulletin let init finish. The first test owns its server and
 * stops it in finally; the second borrows one from PersonalCenterDriver.
 */
package com.lanrenia.sdk.ui;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.helper.LoginHelper;
import com.lanrenia.sdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** Bulletins: the day's after init (LaunchFragment) and the player's after login (LoginHelper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BulletinFragmentTest {

    private static int inits() {
        // Counts every "init: success" entry, so a second init in the same test shows as 2.
        return Collections.frequency(ExampleGameActivity.events, "init: success");
    }

    @Test
    public void daysBulletinAfterInitCanBeHiddenForToday() throws Exception {
        StandInServer server = SdkDriver.startServer();
        try {
            // The events list is static and shared, so it is emptied before counting.
            ExampleGameActivity.events.clear();
            SdkDriver.grantPermissions();
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // Building the game starts an SDKActivity for the launch screen, which shows the
            // bulletin.
            Activity launch = SdkDriver.awaitStarted(5000);
            assertTrue(SdkDriver.waitFor(() -> top(launch) instanceof BulletinFragment, 5000));
            assertEquals("停服维护公告", text(launch, "sdk_7477_head_title"));
            assertTrue(text(launch, "sdk7477_bulletin_text").contains("每周二 06:00-08:00 维护"));
            // "don't show today", then close: init is done
            SdkDriver.click(launch, "sdk7477_login_account_save_psd");
            // The date is stored as day/month/year, so a later start on the same date matches and
            // skips the bulletin.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                    PrefsUtils.getString(launch, "IS_BULLETIN_SHOW", ""));
            SdkDriver.click(launch, "sdk_7477_head_close");
            // Init reports success only after the close, and exactly once.
            assertEquals(1, inits());
            assertTrue(launch.isFinishing());

            // the game started again the same day: init completes with no bulletin
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            Activity again = SdkDriver.awaitStarted(5000);
            // The second init succeeds without the bulletin because the stored date equals today.
            assertTrue(SdkDriver.waitFor(() -> inits() == 2, 5000));
            assertFalse(top(again) instanceof BulletinFragment);
        } finally {
            server.stop();
        }
    }

    @Test
    public void playersBulletinAfterLogin() throws Exception {
        PersonalCenterDriver driver = PersonalCenterDriver.loggedIn();
        try {
            // (SdkDriver.login closed the ones login opened; LoginHelper opens them again here)
            LoginHelper.getInstance().showBulletins(driver.game.get());
            Activity bulletin = SdkDriver.awaitStarted(3000);
            assertNotNull(bulletin);
            assertTrue(top(bulletin) instanceof BulletinFragment);
            assertEquals("欢迎来到游戏", text(bulletin, "sdk_7477_head_title"));
            assertTrue(text(bulletin, "sdk7477_bulletin_text").contains("新用户已获得代金券"));
            // shown returns null here, because this bulletin has no box to hide it for the day.
            assertNull("no \"don't show today\" here", SdkDriver.shown(bulletin, "sdk7477_bulletin_cb_layout"));
            // a tap on the image opens the bulletin's link
            SdkDriver.click(bulletin, "sdk7477_bulletin_img");
            Activity web = SdkDriver.awaitStarted(3000);
            assertEquals(driver.server.getBaseUrl() + "/page/home", shadowOf(webView(web, "sdk7477_frag_web_container")).getLastLoadedUrl());
            SdkDriver.click(bulletin, "sdk_7477_head_close");
            // Closing the bulletin finishes its activity.
            assertTrue(bulletin.isFinishing());
        } finally {
            driver.stop();
        }
    }
}
