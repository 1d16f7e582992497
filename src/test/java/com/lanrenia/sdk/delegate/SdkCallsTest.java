/*
 * Each test starts a fresh server, forces the session to logged out and launches the example game,
 * then clears the game's events and the server's reports, so the assertions see only what the test
 * itself triggers. Tests that need a user call logIn first. Dialog buttons are found by resource
 * name, clicked and followed by a short idle. Server-side effects are checked by polling the
 * reports until a path appears.
 */
package com.lanrenia.sdk.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.storage.MemoryCache;
import com.lanrenia.sdk.widget.FloatBallView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.Permission;

/**
 * SDK7477's calls from the example game through DefaultSdkDelegate: logout, reportRoleData, exit
 * and the lifecycle, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SdkCallsTest {

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkDriver.startServer();
        // Session state is a singleton and would otherwise carry a login from an earlier test into
        // startGame.
        SessionManager.getInstance().setLoggedIn(false);
        game = SdkDriver.startGame();
        ExampleGameActivity.events.clear();
        server.clearReports();
    }

    private void logIn() {
        assertNotNull("login", SdkDriver.login(game, server, "coreplayer1", "pass123456"));
        // Login produces its own events and reports; dropping them leaves only what the test does
        // next.
        ExampleGameActivity.events.clear();
        server.clearReports();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutAndRoleReportNeedALoggedInUser() {
        SDK7477.getInstance().logout(game);
        // The idle lets queued work run before the toast is read; the reset keeps the second check
        // from passing on the first toast.
        SdkDriver.idle(50);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        SDK7477.getInstance().reportRoleData(game, new GameRoleInfo());
        SdkDriver.idle(50);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        // Neither call reaches the game while no one is logged in.
        assertEquals("[]", ExampleGameActivity.events.toString());
    }

    @Test
    public void exitDialogReturnsToTheGame() {
        Dialog dialog = openExitDialog();
        click(dialog, "sdk7477_dialog_message_close");
        assertEquals("[exit: cancel]", ExampleGameActivity.events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogConfirmReportsGoesHomeAndExits() {
        Dialog dialog = openExitDialog();
        SecurityManager before = System.getSecurityManager();
        // An array, so the anonymous SecurityManager can write the status back.
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, including restoring the old manager in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops System.exit, so the JVM running the tests keeps going and the
                // exception lands in the catch below.
                throw new SecurityException("exit trapped");
            }
        });
        try {
            click(dialog, "sdk7477_dialog_message_again");
            // Reached only if the click returns without trying to exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            // System.exit(0) was reached
        } finally {
            // Restored even when an assertion fails, so later tests run under the old manager.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertEquals("[exit: success]", ExampleGameActivity.events.toString());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started first; they are skipped until the ACTION_MAIN
        // intent.
        while (home != null && !Intent.ACTION_MAIN.equals(home.getAction())) {
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(home != null && home.hasCategory(Intent.CATEGORY_HOME));
        // The logout report is sent in the background, so it is polled for, and its signOk flag
        // must be set.
        assertTrue(awaitReport("/user/logout").signOk);
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLoginScreen() {
        logIn();
        // The read-id lists are seeded so the test can see logout clear them.
        PrefsUtils.putString(game, "CASH_READED_IDS", "11,12");
        PrefsUtils.putString(game, "NOTICE_READED_IDS", "21");
        SDK7477.getInstance().logout(game);
        assertEquals("[logout: success]", ExampleGameActivity.events.toString());
        SessionManager session = SessionManager.getInstance();
        assertFalse(session.isLogin());
        assertEquals("", session.getToken());
        assertEquals("", session.getAccount());
        assertEquals("", session.getUserInfo().getUid());
        // The login screen opens asynchronously; awaitStarted waits up to 3000 ms for it.
        Activity screen = SdkDriver.awaitStarted(3000);
        assertEquals("LoginFragment", screen.getIntent().getStringExtra("KEY_FRAGMENT_TAG"));
        assertEquals("", PrefsUtils.getString(game, "CASH_READED_IDS"));
        assertEquals("", PrefsUtils.getString(game, "NOTICE_READED_IDS"));
    }

    @Test
    public void roleReportReachesTheAnalyticsServer() {
        logIn();
        MemoryCache.clear(); // no role saved yet, so the first report is sent at once
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("一区");
        role.setGameRoleID("r100");
        role.setGameRoleName("勇者");
        role.setGameRoleLevel(12);
        SDK7477.getInstance().reportRoleData(game, role);
        StandInServer.Report report = awaitReport("/user/roleinfo_v1");
        assertTrue(report.signOk);
        // Joined into one string so a failure shows all six values at once; the uid is whatever
        // the server assigned at login.
        assertEquals(SessionManager.getInstance().getUserInfo().getUid() + " coreplayer1 s1 一区 r100 12", String.join(" ", report.params.get("uid"),
                report.params.get("username"), report.params.get("sid"), report.params.get("sName"),
                report.params.get("roleId"), report.params.get("roleLevel")));
    }

    @Test
    public void resumingShowsTheFloatBallOnlyAfterLoginAndPausingReleasesIt() {
        // The system pauses and resumes the game; the game forwards both to the SDK.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(game);
        system.callActivityOnResume(game);
        SdkDriver.idle(600);
        // Before login, a resume adds no ball, even after 600 ms of idle time.
        assertNull(floatBall());
        logIn();
        system.callActivityOnPause(game);
        system.callActivityOnResume(game);
        // After login the ball is added asynchronously, so it is polled for up to 3000 ms.
        assertTrue(SdkDriver.waitFor(() -> floatBall() != null, 3000));
        system.callActivityOnPause(game);
        // Pausing removes the ball from the window manager at once, with no wait.
        assertNull(floatBall());
    }

    private FloatBallView floatBall() {
        // The Robolectric window manager shadow keeps every view added to it, and the ball is
        // looked for there.
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }

    private StandInServer.Report awaitReport(String path) {
        final StandInServer.Report[] found = new StandInServer.Report[1];
        SdkDriver.waitFor(() -> {
            for (StandInServer.Report report : server.reports()) {
                // Matches by suffix and keeps scanning, so the last matching report wins.
                if (report.path.endsWith(path)) {
                    found[0] = report;
                }
            }
            return found[0] != null;
        }, 5000);
        // On timeout the message lists every report received, to show what arrived instead.
        assertNotNull(path + " in " + server.reports(), found[0]);
        return found[0];
    }

    private Dialog openExitDialog() {
        SDK7477.getInstance().exit(game);
        SdkDriver.idle(50);
        // The dialog is checked by its three labels before any test clicks it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出游戏", text(dialog, "sdk7477_dialog_message_title"));
        assertEquals("返回游戏", text(dialog, "sdk7477_dialog_message_close"));
        assertEquals("确定退出", text(dialog, "sdk7477_dialog_message_again"));
        return dialog;
    }

    private static TextView view(Dialog dialog, String idName) {
        // Resolves the id by name in the dialog's package; getIdentifier gives 0 for an unknown
        // name.
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return (TextView) dialog.findViewById(id);
    }

    private static String text(Dialog dialog, String idName) {
        return view(dialog, idName).getText().toString();
    }

    private static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        // Lets the work posted by the click run before the caller checks the results.
        SdkDriver.idle(100);
    }
}
