package com.lanrenia.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kwai.monitor.log.TurboAgent;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.storage.MemoryCache;
import com.lanrenia.sdk.storage.RoleDao;
import com.lanrenia.sdk.util.PrefsStore;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import a.c.b.a_2;

/**
 * The statistics reports (AnalyAgent type 101, StatReporter) as the example game's init, login
 * and role reports send them to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ReportDeliveryTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkDriver.startServer();
        SessionManager session = SessionManager.getInstance();
        session.setLoggedIn(false);
        // All three channel flags live in the shared SessionManager, so each is reset rather than
        // left to defaults.
        session.setJrttChannel(false);
        session.setKuaishouChannel(false);
        session.setGdtChannel(false);
        GDTAction.calls.clear();
        TurboAgent.calls.clear();
        // The recorded calls are static and survive between tests, hence the clearing.
        a_2.calls.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<StandInServer.Report> arrived(String endpoint) {
        return server.reports().stream().filter(r -> r.path.endsWith(endpoint)).collect(Collectors.toList());
    }

    private boolean arrivedOk(String endpoint) {
        // True when at least one matching request was not refused; refused requests are recorded
        // too.
        return arrived(endpoint).stream().anyMatch(r -> !r.failed);
    }

    @Test
    public void installAtInitAndRegisterAtLoginArriveWithValidSign() {
        Activity game = SdkDriver.startGame();
        assertTrue(SdkDriver.waitFor(() -> arrivedOk("/mtj/index.php/user/install"), 5000));
        StandInServer.Report install = arrived("/mtj/index.php/user/install").get(0);
        // signOk is the server's check of the request signature; the report's text is shown when
        // it fails.
        assertTrue(install.toString(), install.signOk);
        assertEquals("10001", install.params.get("gid"));
        // The device field must equal the UUID that AnalyAgent keeps for this context.
        assertEquals(AnalyAgent.getUUID(game), install.params.get("device"));
        assertEquals("android", install.params.get("os"));

        assertNotNull(SdkDriver.login(game, server, "reportplayer1", "pass123456"));
        assertTrue(SdkDriver.waitFor(() -> arrivedOk("/mtj/index.php/user/register"), 5000));
        StandInServer.Report register = arrived("/mtj/index.php/user/register").get(0);
        assertTrue(register.toString(), register.signOk);
        assertEquals(server.userInfo("reportplayer1").get("uid"), register.params.get("uid"));
        assertEquals("reportplayer1", register.params.get("username"));
        // No ad channel in this build: no ad network hears of it.
        assertEquals("[][][]", "" + GDTAction.calls + TurboAgent.calls + a_2.calls);
    }

    @Test
    public void failedReportIsSentAgainAfterTheNextReport() {
        // Only the first report, the install, is refused.
        server.failNextReports(1);
        Activity game = SdkDriver.startGame();
        // The refused install is kept in PrefsStore under ServiceEndpoints.installUrl; a non-empty
        // value means it is waiting to be resent.
        assertTrue(SdkDriver.waitFor(() -> !PrefsStore.getString(game, ServiceEndpoints.installUrl).isEmpty(), 5000));
        StandInServer.Report failed = arrived("/mtj/index.php/user/install").get(0);
        assertTrue(failed.failed);

        assertNotNull(SdkDriver.login(game, server, "reportplayer2", "pass123456"));
        // The value is cleared once the resend succeeds after the login's own report.
        assertTrue(SdkDriver.waitFor(() -> PrefsStore.getString(game, ServiceEndpoints.installUrl).isEmpty(), 5000));
        List<StandInServer.Report> installs = arrived("/mtj/index.php/user/install");
        assertEquals(2, installs.size());
        StandInServer.Report resent = installs.get(1);
        assertTrue(resent.signOk && !resent.failed);
        // The resend carries the same parameters as the refused request.
        assertEquals(failed.params, resent.params);
    }

    @Test
    public void roleIsSentFirstThenKeptFiveTimesThenSentAgain() {
        Activity game = SdkDriver.startGame();
        assertNotNull(SdkDriver.login(game, server, "reportplayer3", "pass123456"));
        // Clearing the cache makes the next role report behave as the first of a process.
        MemoryCache.clear(); // a new game process: no role reported yet
        // These are the expected AnalyAgent.getLevel values after each of levels 1 to 7. Level 1
        // is sent at once (0), levels 2 to 6 are kept and count 1 to 5, and level 7 is sent,
        // bringing the count back to 0.
        int[] countAfter = {0, 1, 2, 3, 4, 5, 0};
        for (int level = 1; level <= 7; level++) {
            GameRoleInfo role = new GameRoleInfo();
            role.setServerID("s1");
            role.setServerName("一区");
            role.setGameRoleID("r100");
            role.setGameRoleName("勇者");
            role.setGameRoleLevel(level);
            SDK7477.getInstance().reportRoleData(game, role);
            // Copied into an effectively final local so the lambda below can capture it.
            int expected = countAfter[level - 1];
            assertTrue("role " + level, SdkDriver.waitFor(() -> AnalyAgent.getLevel() == expected, 5000));
        }
        // Only two role reports reach the server, with levels 1 and 7.
        assertTrue(SdkDriver.waitFor(() -> arrived("/mtj/index.php/user/roleinfo_v1").size() == 2, 5000));
        List<StandInServer.Report> roles = arrived("/mtj/index.php/user/roleinfo_v1");
        assertEquals("1", roles.get(0).params.get("level"));
        assertEquals("7", roles.get(1).params.get("level"));
        assertTrue(roles.get(0).signOk && roles.get(1).signOk);
        // Levels 2 to 6 went to the role table, each over the last.
        assertEquals("6", RoleDao.getInstance(game).loadRole().getLevel());
    }
}
