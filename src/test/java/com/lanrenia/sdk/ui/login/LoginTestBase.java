/*
 * Base for the login tests. startServer runs before each test: it starts a fresh server and clears
 * the logged-in flag and the recorded events. stopServer stops the server and puts back the HTTP
 * client if failUserInfo swapped it. Subclasses set switches on the server, call startGame, then
 * open screens with openLogin or register. awaitScreen and startedTags both take intents off
 * Robolectric's queue of started activities, so a screen taken by one is no longer seen by the
 * other.
 */
package com.lanrenia.sdk.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.HttpManager;
import com.lanrenia.sdk.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Shared steps of the login, account, real-name and anti-addiction tests: a stand-in server per
 * test, no user logged in (as in a new process), switches set before the game starts, and the
 * game started through init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class LoginTestBase {

    protected StandInServer server;
    protected Activity game;
    /**
     * Holds the original client while a failing one is installed; null means nothing was swapped
     * and nothing needs restoring.
     */
    private OkHttpClient client;

    @Before
    public void startServer() throws Exception {
        server = SdkDriver.startServer();
        SessionManager.getInstance().setLoggedIn(false);
        ExampleGameActivity.events.clear();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        if (client != null) {
            // HttpManager.client is static. Putting back the saved client keeps the failing
            // interceptor from outliving this test.
            clientField().set(null, client);
        }
    }

    /** From now until the test ends, /user/userinfo fails as on a network error with that message (call after startGame). */
    protected void failUserInfo(final String message) throws Exception {
        // Builds a copy of the current client that has one extra interceptor and installs it in
        // the static field.
        client = (OkHttpClient) clientField().get(null);
        clientField().set(null, client.newBuilder().addInterceptor(chain -> {
            // Only paths ending in /user/userinfo fail. An IOException thrown from an interceptor
            // reaches the caller as a network failure carrying this message, and every other
            // request goes through unchanged.
            if (chain.request().url().encodedPath().endsWith("/user/userinfo")) {
                throw new IOException(message);
            }
            return chain.proceed(chain.request());
        }).build());
    }

    private static Field clientField() throws Exception {
        // The field is static, so callers read and write it with a null instance.
        Field field = HttpManager.class.getDeclaredField("client");
        field.setAccessible(true);
        return field;
    }

    /** Starts the game through init with the switches set on the server so far. */
    protected void startGame() {
        game = SdkDriver.startGame();
    }

    /** SDK7477.login as the game calls it; the screen it opens. */
    protected Activity openLogin() {
        SDK7477.getInstance().login(game);
        // Waits up to five seconds for the activity that login starts; the result is null if none
        // starts.
        return SdkDriver.awaitStarted(5000);
    }

    /** Registers on the register tab with the given name; the login screen. */
    protected Activity register(String username, String password) {
        Activity login = openLogin();
        SdkDriver.click(login, "sdk7477_login_bt_register");
        SdkDriver.type(login, "sdk7477_login_account_account", username);
        SdkDriver.type(login, "sdk7477_login_account_psd", password);
        SdkDriver.clickShown(login, "sdk7477_login_account_register");
        return login;
    }

    /** Registers on the register tab with the given name and enters the game from the "save your account" screen. */
    protected Activity registerByHand(String username, String password) {
        Activity login = register(username, password);
        // Waits up to five seconds for the save screen, then enters the game by pressing its
        // button instead of waiting out the countdown.
        SdkDriver.waitFor(() -> SdkDriver.shown(login, "sdk7477_get_account_login") != null, 5000);
        SdkDriver.clickShown(login, "sdk7477_get_account_login");
        return login;
    }

    /** Opens the screens the SDK started until the one with the fragment tag (others stay as they are); null when none came. */
    protected static Activity awaitScreen(String tag) {
        // Each call waits up to three seconds, and the loop ends at the first null. Screens with
        // other tags are taken off the queue and passed over.
        for (Activity next; (next = SdkDriver.awaitStarted(3000)) != null; ) {
            if (tag.equals(next.getIntent().getStringExtra("KEY_FRAGMENT_TAG"))) {
                return next;
            }
        }
        return null;
    }

    protected static String text(Activity activity, String idName) {
        return ((TextView) SdkDriver.shown(activity, idName)).getText().toString();
    }

    protected static boolean waitForEvent(String event) {
        return SdkDriver.waitFor(() -> ExampleGameActivity.events.contains(event), 10000);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The KEY_FRAGMENT_TAG of every screen started so far and not yet opened, in order (they are taken off the queue). */
    protected static List<String> startedTags() {
        List<String> tags = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent as it returns it. String.valueOf turns a
        // missing tag into "null" rather than failing.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            tags.add(String.valueOf(intent.getStringExtra("KEY_FRAGMENT_TAG")));
        }
        return tags;
    }

    /** Whether the stand-in server got a statistics report on a path ending with the given end. */
    protected boolean reported(String pathEnd) {
        // Matches on the end of the path, so a caller can pass just the endpoint, for example
        // /user/phoneLogin.
        for (StandInServer.Report report : server.reports()) {
            if (report.path.endsWith(pathEnd)) {
                return true;
            }
        }
        return false;
    }
}
