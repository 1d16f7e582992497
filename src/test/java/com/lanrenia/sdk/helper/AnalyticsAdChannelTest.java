/*
 * Runs the example game as a build whose saved channel is sdk_jrtt and checks that analytics calls
 * go only to GDTAction. The application subclass writes the channel before startup, and setUp
 * resets AnalyAgent's static config so analytics starts again. tearDown clears the cached channel
 * and the three channel flags, because they are static. The test then drives the permission
 * answer, init, login and a role report, and compares the recorded calls.
 */
package com.lanrenia.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.kwai.monitor.log.TurboAgent;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.util.ChannelHelper;
import com.lanrenia.sdk.util2.ChannelUtils;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import a.c.b.a_2;

/**
 * An ad channel build (channel sdk_jrtt): the calls AnalysisHelper routes under the jrtt flag reach
 * the GDT stand-in, and no other ad stand-in is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsAdChannelTest.JrttChannelGame.class)
public class AnalyticsAdChannelTest {

    /** The example game installed from an APK of channel sdk_jrtt, as ChannelUtils saved it on an earlier start. */
    public static class JrttChannelGame extends ExampleApplication {
        @Override
        public void onCreate() {
            try {
                // The stored version is this install's versionCode, paired with the channel name
                // in the default preferences.
                int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("yxchannel", "sdk_jrtt").putInt("yxchannel_version", version).commit();
            } catch (PackageManager.NameNotFoundException e) {
                // Without the version the channel cannot be saved, so startup fails instead of
                // running as another build.
                throw new IllegalStateException(e);
            }
            // Called after the commit, so whatever startup reads already finds the channel.
            super.onCreate();
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkDriver.startServer();
        SessionManager.getInstance().setLoggedIn(false);
        ExampleGameActivity.events.clear();
        setStatic(AnalyAgent.class, "mAnalyConfig", null); // a new game process: analytics not started yet
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The channel and its flags are kept for the process; later tests run as another build.
        setStatic(ChannelUtils.class, "channel", null);
        setStatic(ChannelHelper.class, "channelCache", null);
        SessionManager.getInstance().setJrttChannel(false);
        SessionManager.getInstance().setKuaishouChannel(false);
        SessionManager.getInstance().setGdtChannel(false);
    }

    /**
     * Writes a private static field by reflection; the null receiver works because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void jrttChannelCallsReachTheGdtStandInOnly() {
        // The init call is already recorded before any activity exists, so it was made during
        // application startup.
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains("GDTAction.init(1110001, example_gdt_key, sdk_jrtt)"));
        GDTAction.calls.clear();
        TurboAgent.calls.clear();
        // All three lists are emptied so the comparisons below count only calls made from here on.
        a_2.calls.clear();

        // On resume the SDK asks for the phone permission; the player allows it and the game
        // forwards the answer to SDK7477.onRequestPermissionsResult.
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // 111 is the request code the SDK asks with, and the same code is passed back in the
        // result.
        assertEquals(111, asked.requestCode);
        assertEquals("[" + Manifest.permission.READ_PHONE_STATE + "]", Arrays.toString(asked.requestedPermissions));
        SdkDriver.grantPermissions();
        // Called directly, as the system would after the player answers.
        game.onRequestPermissionsResult(111, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting alone triggers START_APP, once.
        assertEquals("[GDTAction.logAction(START_APP)]", GDTAction.calls.toString());

        // The launch screen, then the day's bulletins, which the player closes.
        SdkDriver.closeScreens(() -> ExampleGameActivity.events.contains("init: success"), null);
        assertNotNull(SdkDriver.login(game, server, "adplayer1", "pass123456"));
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setGameRoleID("r7");
        role.setGameRoleName("游侠");
        role.setGameRoleLevel(12);
        SDK7477.getInstance().reportRoleData(game, role);

        // The uid is read from the server so the expected calls match the account it created.
        String uid = (String) server.userInfo("adplayer1").get("uid");
        List<String> expected = Arrays.asList("GDTAction.logAction(START_APP)",
                "ActionUtils.onRegister(account_register, true)", "GDTAction.setUserUniqueId(" + uid + ")",
                "ActionUtils.onLogin(account_login, true)", "GDTAction.setUserUniqueId(" + uid + ")",
                "ActionUtils.onUpdateLevel(12)", "GDTAction.setUserUniqueId(" + uid + ")");
        // The calls arrive from background work, so the test waits for the count and then compares
        // sorted lists, which checks every call and its repeats but not their order.
        assertTrue(GDTAction.calls.toString(), SdkDriver.waitFor(() -> GDTAction.calls.size() >= expected.size(), 5000));
        assertEquals(expected.stream().sorted().collect(Collectors.toList()), GDTAction.calls.stream().sorted().collect(Collectors.toList()));
        // Both lists must stay empty; concatenated, they print as [][].
        assertEquals("[][]", "" + TurboAgent.calls + a_2.calls);
    }
}
