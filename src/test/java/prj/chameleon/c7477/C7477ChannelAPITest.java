/*
 * Robolectric tests that drive C7477ChannelAPI through ExampleHostActivity, which appends each
 * callback to the static ExampleHostActivity.results list as a line such as "login: 0 {...}" or
 * "onAccountLogout". setUp starts the test server, clears the login state and that list, grants
 * permissions and builds the host, then waits until init has answered. Tests then call host
 * methods and read the answers through count, last and data. Player actions happen on the SDK's
 * own activities through SdkDriver. The payment and ad-tracking classes are steered or read
 * through their static fields (PayTask.nextResultStatus, GDTAction.calls).
 */
package prj.chameleon.c7477;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleHostActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDKException;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.storage.MemoryCache;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.widget.FloatBallView;
import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * C7477ChannelAPI driven through the chameleon host stand-in as the example host does
 * (ExampleHostActivity), against the stand-in server, with the player on the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class C7477ChannelAPITest {

    /**
     * Used for every test player, both by the login helper and by the direct SdkDriver.login
     * calls.
     */
    private static final String PASSWORD = "pass123456";

    /**
     * Started fresh in setUp and stopped in tearDown, so reports and switches never carry over
     * between tests.
     */
    private StandInServer server;
    private ActivityController<ExampleHostActivity> controller;
    private ExampleHostActivity host;

    @Before
    public void setUp() throws Exception {
        server = SdkDriver.startServer();
        // The SDK's own pay screen rather than its web cashier.
        server.setSwitch("pay_type", "off");
        // The login state lives in the SessionManager singleton, which outlives a test, so it is
        // reset before the host is built.
        SessionManager.getInstance().setLoggedIn(false);
        // results is static and keeps lines from earlier tests; clearing it lets count and last
        // see only this test.
        ExampleHostActivity.results.clear();
        SdkDriver.grantPermissions();
        // The controller is kept so lifecycleReachesTheSdk can pause and resume the host later.
        controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = controller.get();
        // init: the launch screen, then the day's bulletins, which the player closes.
        SdkDriver.closeScreens(() -> ExampleHostActivity.results.contains("init: 0 null"), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts lines by prefix: "login: " counts every login answer, while "login: 0" counts only
     * answers with code 0.
     */
    private static long count(String prefix) {
        return ExampleHostActivity.results.stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Returns the newest callback line; the list must not be empty, or get throws.
     */
    private static String last() {
        return ExampleHostActivity.results.get(ExampleHostActivity.results.size() - 1);
    }

    /** The host calls login and the player logs in on the SDK's screens. */
    private void login(String username) {
        long before = count("login: 0");
        // Compares counts rather than reading last(), because results may already hold an earlier
        // "login: 0" line, for example from a second login of the same player.
        assertNotNull("login", SdkDriver.login(host::login, () -> count("login: 0") > before, server, username, PASSWORD));
    }

    private static JSONObject data(String result) throws Exception {
        // Takes everything from the first '{' to the end, so "login: 0 {"uid":...}" gives the
        // JSON. A line without '{' gives -1, and substring(-1) throws.
        return new JSONObject(result.substring(result.indexOf('{')));
    }

    @Test
    public void initAnswers0AndBadConfigAnswers4() throws Exception {
        // After setUp, init has answered exactly once, with 0 and null data, and nothing else has
        // been reported.
        assertEquals("[init: 0 null]", ExampleHostActivity.results.toString());

        // Copies the running plugin's config through its string form, so the change below leaves
        // the host's plugin untouched.
        JSONObject config = new JSONObject(host.plugin.getConfigJson().toString());
        config.put("APP_ID", "100 01");
        C7477ChannelAPI plugin = new C7477ChannelAPI();
        plugin.setConfigJson(config);
        plugin.initCfg();
        // A one-element array lets the lambda store the code; -1 remains if the callback never
        // runs.
        final int[] code = {-1};
        assertThrows(SDKException.class, () -> plugin.init(host, false, (retCode, data) -> code[0] = retCode));
        // The callback has run with 4 by the time init throws, since the check comes right after
        // assertThrows.
        assertEquals(4, code[0]);
    }

    @Test
    public void loginAnswers0WithJsonMakersLogin() throws Exception {
        login("plugplayer1");
        JSONObject data = data(last());
        assertEquals(server.userInfo("plugplayer1").get("uid").toString(), data.getString("uid"));
        assertEquals("plugplayer1", data.getString("name"));
        // The session in the answer must equal the token SessionManager holds at that moment.
        assertEquals(SessionManager.getInstance().getToken(), data.getString("session"));
        assertEquals("7477", data.getString("channel"));
        assertFalse(data.getBoolean("guest"));
    }

    /** The player logs out in the user centre: personal centre, account, log out. */
    private void logOutInTheUserCentre() {
        Intent intent = new Intent(host, SDKActivity.class);
        intent.putExtra("KEY_THEME", 7632641);
        intent.putExtra("KEY_FRAGMENT_TAG", "PersonalCenterFragment");
        Activity centre = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        GridView grid = (GridView) SdkDriver.shown(centre, "sdk7477_personal_center_grid");
        // Clicks the first grid item, using the view the adapter builds, which leads to the
        // account page with the log-out button.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The idle lets the fragment switch before the log-out button is looked up.
        SdkDriver.idle(200);
        SdkDriver.clickShown(centre, "sdk7477_account_logout");
        // The SDK-side logout reaches the host as a bare onAccountLogout line, not as a "logout:"
        // answer.
        assertEquals("onAccountLogout", last());
    }

    @Test
    public void sdkSideLogoutTellsHostAndNextLoginAnswersAtOnce() throws Exception {
        login("plugplayer2");
        logOutInTheUserCentre();

        // The SDK opens its login screen; the player logs in there and the result is held.
        long before = count("login: ");
        // The login action is empty because the SDK has already opened its login screen; the wait
        // ends when SessionManager reports a login.
        assertNotNull(SdkDriver.login(() -> { }, () -> SessionManager.getInstance().isLogin(), server, "plugplayer2", PASSWORD));
        assertEquals(before, count("login: "));
        // Asked after the fact, the host gets the held login at once, with code 0 and the current
        // token.
        host.login();
        assertEquals(SessionManager.getInstance().getToken(), data(last()).getString("session"));
        assertTrue(last(), last().startsWith("login: 0 "));
    }

    @Test
    public void loginBeforeTheSdkSideLoginEndsAnswersOnceWithThatLogin() throws Exception {
        login("plugplayer7");
        logOutInTheUserCentre();
        long before = count("login: ");
        host.login();
        // The host asks while the SDK's login screen is still open, so no answer arrives until the
        // player finishes.
        assertEquals(before, count("login: "));
        // The player logs in on the screen the SDK opened; the host gets that login, once.
        assertNotNull(SdkDriver.login(() -> { }, () -> count("login: ") > before, server, "plugplayer7", PASSWORD));
        // The 300 ms idle leaves time for a duplicate answer to appear before the count is checked
        // for exactly one.
        SdkDriver.idle(300);
        assertEquals(before + 1, count("login: "));
        assertEquals(SessionManager.getInstance().getToken(), data(last()).getString("session"));
    }

    @Test
    public void logoutAnswers22AndTheSdkLogsOutOnTheNextLogin() {
        login("plugplayer3");
        host.logout();
        // logout answers 22 with null data at once, but the SDK session stays logged in.
        assertEquals("logout: 22 null", last());
        assertTrue(SessionManager.getInstance().isLogin());

        // Clears the server's request log, so the check below sees only requests made during the
        // next login.
        server.clearReports();
        login("plugplayer3");
        assertTrue(server.reports().stream().anyMatch(r -> r.path.endsWith("/user/logout")));
        // The deferred logout is sent to the server but is never reported to the host as
        // onAccountLogout.
        assertEquals(0, count("onAccountLogout"));
    }

    @Test
    public void buyPaysWithRateAndAnswers11Then0() {
        login("plugplayer4");
        host.buy("cp-plug-1", 1999);
        // buy starts the pay activity, which carries the order in its ARG_ORDERINFO extra.
        Activity pay = SdkDriver.awaitStarted(5000);
        OrderInfo order = (OrderInfo) pay.getIntent().getSerializableExtra("ARG_ORDERINFO");
        assertEquals(10, order.getExchangeRate());
        // Delta 0 requires the amount to be exactly 19 for the 1999 passed to buy, with an
        // exchange rate of 10.
        assertEquals(19, order.getAmount(), 0);
        assertEquals("cp-plug-1", order.getcPOrderID());
        // Alipay answers unpaid.
        SdkDriver.clickShown(pay, "sdk7477_frag_pay_alipay");
        // With no status set, PayTask.payV2 answers "4000", and the host receives that as "buy: 11
        // null".
        assertTrue(SdkDriver.waitFor(() -> count("buy: ") == 1, 5000));
        assertEquals("buy: 11 null", last());

        host.buy("cp-plug-2", 600);
        pay = SdkDriver.awaitStarted(5000);
        // Set just before the click; payV2 clears it on use, so only this payment gets "9000",
        // which the host receives as 0.
        PayTask.nextResultStatus = "9000";
        SdkDriver.clickShown(pay, "sdk7477_frag_pay_alipay");
        assertTrue(SdkDriver.waitFor(() -> count("buy: ") == 2, 5000));
        assertEquals("buy: 0 null", last());
    }

    @Test
    public void uploadUserDataReportsTypes2And3AndKeepsTheFieldsForBuy() {
        login("plugplayer5");
        MemoryCache.clear(); // no roles batched yet: the next role goes out at once
        server.clearReports();
        host.uploadUserData(4);
        SdkDriver.idle(500);
        // Type 4 leaves level_flag unset even after 500 ms.
        assertNull(MemoryCache.get("level_flag"));
        host.uploadUserData(2);
        // Type 2 must reach the server as a roleinfo_v1 report whose params hold "Server 1" and
        // the level as the string "12".
        assertTrue(SdkDriver.waitFor(() -> server.reports().stream().anyMatch(r -> r.path.endsWith("/roleinfo_v1")
                && "Server 1".equals(r.params.get("sName")) && "12".equals(r.params.get("roleLevel"))), 5000));
        host.uploadUserData(3);
        // The second role is saved for the next batch.
        assertTrue(SdkDriver.waitFor(() -> Integer.valueOf(1).equals(MemoryCache.get("level_flag")), 5000));

        host.buy("cp-plug-3", 600);
        // The next buy's pay screen gets the role fields from uploadUserData: level 12, VIP 2,
        // balance as the text "300" and the party name.
        GameRoleInfo role = (GameRoleInfo) SdkDriver.awaitStarted(5000).getIntent().getSerializableExtra("ARG_GAMEROLEINFO");
        assertEquals("Server 1", role.getServerName());
        assertEquals(12, role.getGameRoleLevel());
        assertEquals(2, role.getVipLevel());
        assertEquals("300", role.getGameBalance());
        assertEquals("Guild", role.getPartyName());
    }

    @Test
    public void exitAnswers25OnlyWhenConfirmed() throws Exception {
        host.exit();
        clickDialog("sdk7477_dialog_message_close");
        // Closing the dialog with its close button gives no exit answer at all.
        assertEquals(0, count("exit: "));

        host.exit();
        Integer status = SdkDriver.trapExit(() -> clickDialog("sdk7477_dialog_message_again"));
        // The again button leads to an exit; trapExit returns the status of that exit, which must
        // be 0.
        assertEquals(Integer.valueOf(0), status);
        assertTrue(last(), last().startsWith("exit: 25 "));
        // The exit answer is code 25, and its JSON content field holds 32.
        assertEquals(32, data(last()).getInt("content"));
    }

    private static void clickDialog(String idName) {
        // Idling before the lookup lets the dialog opened by the host call appear; idling after
        // lets the click's effects run.
        SdkDriver.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by id name in the dialog's own package resources. An unknown name
        // makes getIdentifier return 0, which finds no view, so performClick fails.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                dialog.getContext().getPackageName())).performClick();
        SdkDriver.idle(100);
    }

    @Test
    public void lifecycleReachesTheSdk() {
        login("plugplayer6");
        controller.pause();
        // While the host is paused, the window manager holds no FloatBallView; after resume, one
        // must appear within 3000 ms.
        assertNull(floatBall());
        controller.resume();
        assertTrue(SdkDriver.waitFor(() -> floatBall() != null, 3000));

        // GDTAction.calls is static, so it is cleared here to check only the actions caused by
        // this permission result.
        GDTAction.calls.clear();
        // A grant of READ_PHONE_STATE for request code 111, fed to the host, must end in a
        // START_APP action.
        host.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains("GDTAction.logAction(START_APP)"));
    }

    private FloatBallView floatBall() {
        // The window manager's shadow holds every view added to it, including the SDK's floating
        // ball.
        ShadowWindowManagerImpl windows = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first FloatBallView found, or null when none is attached.
        for (View view : windows.getViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }
}
