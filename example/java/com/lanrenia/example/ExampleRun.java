/*
 * Drives the example apps end to end under Robolectric with native graphics, using SdkDriver for
 * the user's side. Each server-backed test starts a StandInServer through SdkDriver and stops it
 * in finally, even when a wait or assertion fails. run checks that a fresh game start reaches
 * "init: success". host walks C7477ChannelAPI through init, login, role upload, payment, logout
 * and relogin, pause and resume, and exit; renderTarget needs no server.
 */
package com.lanrenia.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.lanrenia.sdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric against the stand-in server on this machine, prints
 * what each listener receives and writes a PNG of each screen the SDK opens. host() does the same
 * for the chameleon host driving C7477ChannelAPI, renderTarget() the engine's video render target.
 * Run: mvn test -Dtest=ExampleRun (plain mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // startServer also sets the sdk7477.server property; it runs before the game Activity is
        // built, so the property is already there when the SDK starts.
        StandInServer server = SdkDriver.startServer();
        try {
            // init: the SDK opens its launch screen, then the day's bulletins, which the player closes.
            SdkDriver.startGame("init");
            assertTrue(ExampleGameActivity.events.toString(), ExampleGameActivity.events.contains("init: success"));
        } finally {
            server.stop();
        }
    }

    /** The chameleon host's part: C7477ChannelAPI driven as its host does, each result printed. */
    @Test
    public void host() throws Exception {
        StandInServer server = SdkDriver.startServer();
        // The app's pay setting: the SDK's pay screen rather than its web cashier.
        server.setSwitch("pay_type", "off");
        try {
            SdkDriver.grantPermissions();
            // setup() runs create, start and resume, so the plug-in's init has been called by the
            // time get() returns.
            ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
            ExampleHostActivity host = controller.get();
            // init: the launch screen, then the day's bulletins, which the player closes.
            SdkDriver.closeScreens(() -> ExampleHostActivity.results.contains("init: 0 null"), null);
            // The same name and password serve the relogin below; once StandInServer knows the
            // user, SdkDriver.login takes the account tab instead of register.
            SdkDriver.login(host::login, () -> hasResult("login: 0"), server, "hostplayer", "pass123456");
            host.uploadUserData(2);
            host.uploadUserData(3);

            // buy: the pay screen, Alipay, which answers unpaid.
            host.buy("cp-host-1", 600);
            Activity sdk = SdkDriver.awaitStarted(5000);
            SdkDriver.screenshot(sdk, "host-pay");
            SdkDriver.clickShown(sdk, "sdk7477_frag_pay_alipay");
            // The "buy: " prefix matches whatever retCode the payment ends with.
            SdkDriver.waitFor(() -> hasResult("buy: "), 5000);

            // logout answers at once; the SDK logs out on the next login, which opens the login screen.
            host.logout();
            SdkDriver.login(host::login, () -> hasResult("login: 0", 2), server, "hostplayer", "pass123456");

            // The game goes to the background and back (the float ball goes and comes back).
            controller.pause().resume();
            SdkDriver.idle(500);

            // exit: the player confirms the SDK's exit dialog (System.exit trapped here).
            host.exit();
            SdkDriver.idle(300);
            // The exit dialog is taken as the latest dialog shown, and its confirm button is found
            // by name in the dialog's own context.
            Dialog dialog = ShadowDialog.getLatestDialog();
            int confirm = dialog.getContext().getResources().getIdentifier("sdk7477_dialog_message_again", "id",
                    dialog.getContext().getPackageName());
            // trapExit turns the SDK's System.exit into a recorded status, keeping the test JVM
            // alive; only the callback line is asserted, not the status.
            SdkDriver.trapExit(() -> dialog.findViewById(confirm).performClick());
            assertTrue(ExampleHostActivity.results.toString(), hasResult("exit: 25"));
        } finally {
            server.stop();
        }
    }

    private static boolean hasResult(String prefix) {
        return hasResult(prefix, 1);
    }

    private static boolean hasResult(String prefix, int count) {
        // Counts results starting with prefix, e.g. two "login: 0 ..." lines meet
        // hasResult("login: 0", 2).
        return ExampleHostActivity.results.stream().filter(r -> r.startsWith(prefix)).count() >= count;
    }

    /** The engine's part: a TextureRenderTarget in its Activity, as the TextureView's surface arrives. */
    @Test
    public void renderTarget() {
        ExampleEngineActivity engine = Robolectric.buildActivity(ExampleEngineActivity.class).setup().get();
        engine.report("created");
        // The OS hands the TextureView's listener a surface when the view is first drawn with
        // hardware acceleration, which Robolectric has not: do its part.
        TextureView view = (TextureView) engine.layout.getChildAt(0);
        // The view's own listener is called directly with the view's current size, which may still
        // be 0 x 0.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        engine.target.setWidth(640);
        engine.target.setHeight(360);
        engine.report("resized");
        engine.target.dispose();
        // Idles briefly so work posted by dispose runs before the final report.
        SdkDriver.idle(50);
        engine.report("disposed");
    }
}
