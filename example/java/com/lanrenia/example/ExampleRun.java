package com.lanrenia.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.lanrenia.sdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the example game under Robolectric against the stand-in server on this machine, prints
 * what each listener receives and writes a PNG of each screen the SDK opens.
 * Run: mvn test -Dtest=ExampleRun (plain mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer server = SdkDriver.startServer();
        try {
            // The player allows the permissions the SDK asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
            Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

            // init: the SDK opens its launch screen, then the day's bulletins.
            int screen = 0;
            while (!ExampleGameActivity.events.contains("init: success")) {
                Activity sdk = SdkDriver.awaitStarted(10000);
                if (sdk == null) {
                    break;
                }
                SdkDriver.idle(1500);
                SdkDriver.screenshot(sdk, "init-" + (++screen));
                // The player closes each bulletin.
                while (!sdk.isFinishing() && !ExampleGameActivity.events.contains("init: success")) {
                    SdkDriver.click(sdk, "sdk_7477_head_close");
                }
            }
            assertTrue(ExampleGameActivity.events.toString(), ExampleGameActivity.events.contains("init: success"));
        } finally {
            server.stop();
        }
    }
}
