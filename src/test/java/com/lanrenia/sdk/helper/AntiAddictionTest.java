/*
 * Extends LoginTestBase for its server and screen helpers. One test logs in a new user and binds
 * an ID card from the teenager notice. The others drive OnlineTimerTask directly, one tick at a
 * time: they set LoginHelper.onlineCount, run the task and read the ASS_TYPE of each activity it
 * started. Tests that reach the exit screen trap System.exit with a temporary SecurityManager.
 */
package com.lanrenia.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.net.bean.StatusBean;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.ui.login.LoginTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The teenager notice after login, the online timer's thresholds (OnlineTimerTask) and the anti-addiction screen (ui.AASFragment). */
public class AntiAddictionTest extends LoginTestBase {

    @Test
    public void teenagerNoticeFollowsLoginAndItsRealNameButtonBindsTheIdCard() {
        server.setSwitch("login_fcm", "off");
        startGame();
        registerByHand("teen0101", "secret01");
        assertTrue(waitForEvent("login: success 100001 teen0101"));
        Activity notice = awaitScreen("TeenagerFragmet");
        assertNotNull(notice);
        SdkDriver.clickShown(notice, "sdk7477_teenager_realname");
        SdkDriver.type(notice, "sdk7477_real_name", "赵六");
        SdkDriver.type(notice, "sdk7477_real_id_card", "110101199001010011");
        SdkDriver.clickShown(notice, "sdk7477_real_name_bind");
        // Binding asks for a captcha, which the driver answers on the server within 5000 ms.
        assertTrue(SdkDriver.answerCaptcha(server, 5000));
        // bound: the real-name page was shown without a back-stack entry, so back closes the notice
        Activity screen = notice;
        assertTrue(SdkDriver.waitFor(screen::isFinishing, 5000));
        // The server record proves the bind went through, not just that the page closed.
        assertEquals("110101199001010011", server.userInfo("teen0101").get("id_card"));
    }

    @Test
    public void timerCountsSecondsAndOpensTheWarningTheForcedExitAndTheCurfew() {
        startGame();
        LoginHelper helper = LoginHelper.getInstance();
        // Built by hand and run synchronously through tick, so no timer schedule is involved.
        OnlineTimerTask task = new OnlineTimerTask(new OnlineTimeRunner(helper, game));
        startedTags();
        // a large online_time keeps the thresholds away from the counts of other timers still running
        SessionManager.getInstance().saveUserInfo(user("110101199001010011", "1000000"));
        SessionManager.getInstance().setTipShown(false);
        assertEquals("[]", tick(helper, task, 0));
        // One tick takes the count from 0 to 1 and saves it, so run increments before it stores.
        assertEquals(1, PrefsUtils.getInt(game, "ONLINE_TIME", 0));
        // 300 s before the limit: the warning, once
        assertEquals("[TYPE_TIP]", tick(helper, task, 999699));
        // The same count again opens nothing, because the warning has already been shown once.
        assertEquals("[]", tick(helper, task, 999699));
        // the limit reached: the forced exit
        assertEquals("[TYPE_EXIT]", tick(helper, task, 999999));
        // with the switch off the count still goes on, nothing opens
        SessionManager.getInstance().setStatusInfo(new StatusBean());
        assertEquals("[]", tick(helper, task, 999999));
        // The stored count reached 1000000 even though nothing opened.
        assertEquals(1000000, PrefsUtils.getInt(game, "ONLINE_TIME", 0));
        SessionManager.getInstance().setStatusInfo(switchOn());
        // a user without an ID card between 22:00 and 08:00: the curfew screen, once
        SessionManager.getInstance().saveUserInfo(user("", ""));
        TimeZone zone = TimeZone.getDefault();
        try {
            // Cleared so the curfew screen can open in this test whatever earlier ticks did.
            helper.nightTipShown = false;
            TimeZone.setDefault(zoneAtHour(12));
            assertEquals("[]", tick(helper, task, 0));
            TimeZone.setDefault(zoneAtHour(23));
            assertEquals("[TYPE_IMPOSE]", tick(helper, task, 0));
            assertEquals("[]", tick(helper, task, 0));
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void forcedExitScreenIgnoresBackAndItsButtonTellsTheGameAndExits() {
        startGame();
        LoginHelper helper = LoginHelper.getInstance();
        SessionManager.getInstance().saveUserInfo(user("110101199001010011", "1000000"));
        startedTags();
        // One run takes the count to 1000000, the limit set in online_time.
        helper.onlineCount = 999999;
        new OnlineTimerTask(new OnlineTimeRunner(helper, game)).run();
        Activity aas = SdkDriver.awaitStarted(3000);
        assertEquals("TYPE_EXIT", aas.getIntent().getStringExtra("ASS_TYPE"));
        // Back is ignored: the screen is still open after 200 ms.
        aas.onBackPressed();
        SdkDriver.idle(200);
        assertFalse(aas.isFinishing());
        SecurityManager saved = System.getSecurityManager();
        int[] status = {-1};
        // Throwing from checkExit stops System.exit and records its status for the assertion
        // below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            SdkDriver.clickShown(aas, "result_confirm");
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            System.setSecurityManager(saved);
        }
        assertEquals(0, status[0]);
        assertTrue(ExampleGameActivity.events.contains("exit: success"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The exit path also starts the home screen before exiting.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Sets the count, runs one tick, and lists the ASS_TYPE of each screen it opened. */
    private static String tick(LoginHelper helper, OnlineTimerTask task, int count) {
        // The count is set before the run, so the task sees this value plus its own increment.
        helper.onlineCount = count;
        task.run();
        SdkDriver.idle(100);
        List<String> types = new ArrayList<>();
        Intent intent;
        // Drains every started intent, so a screen opened during one tick never counts toward the
        // next.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            types.add(intent.getStringExtra("ASS_TYPE"));
        }
        return types.toString();
    }

    private static UserInfo user(String idCard, String onlineTime) {
        UserInfo user = new UserInfo();
        user.setId_card(idCard);
        user.setOnline_time(onlineTime);
        return user;
    }

    private static StatusBean switchOn() {
        StatusBean status = new StatusBean();
        status.setAddiction_switch("on");
        return status;
    }

    /** A fixed-offset zone in which the local hour is now the given one. */
    private static TimeZone zoneAtHour(int hour) {
        // The offset of the wanted hour from the current UTC hour; with UTC at 20, hour 23 gives 3
        // and hour 12 gives −8.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wraps the offset into −12..14, the range Etc/GMT zones cover; with UTC at 2, wanting 23
        // gives 21, which wraps to −3.
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // Etc/GMT names invert the sign, so offset 3 becomes Etc/GMT-3, which is three hours ahead
        // of UTC.
        return TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
    }
}
