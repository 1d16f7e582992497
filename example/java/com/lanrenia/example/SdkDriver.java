/*
 * Plays the device user and platform around the SDK under Robolectric. All waits poll on the
 * caller's thread, advancing the main looper in small steps through idle, so SDK callbacks and
 * posted work run between checks. Activities the SDK starts are only recorded, so openStarted
 * builds them. Their views are then found by resource name with shown, filled with type and
 * pressed with clickShown. login, startGame and closeScreens chain these steps into whole user
 * flows, and trapExit catches the SDK's final System.exit.
 */
package com.lanrenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.widget.dialog.CaptchaDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part under Robolectric: starts the stand-in server on this machine and points
 * the SDK at it, runs the main looper while the SDK works, opens each Activity the SDK starts, and
 * writes a PNG of a screen.
 */
public class SdkDriver {

    /**
     * Publishes the server's base URL as the sdk7477.server system property; the caller owns the
     * returned server and stops it, as ExampleRun does in finally.
     */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("sdk7477.server", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper (and its clock) for about the given time. */
    public static void idle(long millis) {
        // The body runs at least once, even for 0 ms. Each pass advances the looper clock 50 ms
        // but sleeps only 10 ms, so the looper runs ahead of wall time: idle(100) makes at most
        // about ten passes, up to 500 ms of looper time.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) {
        // A timeout of 0 or less returns false without checking once.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Checked before each idle, so a condition already true returns at once; one that
            // throws counts as false and polling goes on.
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception ignored) {
                // not ready yet
            }
            idle(50);
        }
        return false;
    }

    /** Opens the next Activity the SDK started, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity openStarted() {
        // getNextStartedActivity takes each recorded start off the queue, so every started screen
        // is opened at most once, in start order; one whose class cannot be loaded is dropped.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume with the original intent, so the screen sees
            // extras such as KEY_FRAGMENT_TAG; the idle lets its first posted work run.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Waits for the SDK to start an Activity and opens it. */
    public static Activity awaitStarted(long timeoutMillis) {
        // A one-slot array carries the Activity out of the lambda, whose captures must be
        // effectively final; it stays null when nothing started in time.
        final Activity[] opened = new Activity[1];
        waitFor(() -> (opened[0] = openStarted()) != null, timeoutMillis);
        return opened[0];
    }

    /** Clicks the view with the given resource name in the activity's window. */
    public static void click(Activity activity, String idName) {
        // Unlike clickShown, this searches the whole decor view, hidden views included, and clicks
        // without the 550 ms wait.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + idName);
        }
        view.performClick();
        idle(100);
    }

    /** Writes target/screens/name.png of the activity's window. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window never laid out reports 0 x 0, so it is measured and laid out at 720 x 1280
        // before drawing; a laid-out window keeps its own size.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] " + file.getPath());
        return file;
    }

    /** The shown view with the given resource name in the activity's window (pages hidden behind tabs are skipped), or null. */
    public static View shown(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        // A view that is not VISIBLE hides its whole subtree. Otherwise the parent is checked
        // before its children, in index order, so the first visible match depth-first wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the shown field with the given resource name. */
    public static void type(Activity activity, String idName, String text) {
        View view = shown(activity, idName);
        if (view == null) {
            throw new IllegalStateException("no shown view " + idName);
        }
        ((TextView) view).setText(text);
    }

    /** Clicks the shown view with the given resource name, after the SDK's 500 ms guard against quick repeated clicks. */
    public static void clickShown(Activity activity, String idName) {
        View view = shown(activity, idName);
        if (view == null) {
            throw new IllegalStateException("no shown view " + idName);
        }
        // 550 ms of wall time clears the SDK's 500 ms guard after any earlier click; the sleep
        // does not run the looper.
        sleep(550);
        view.performClick();
        idle(100);
    }

    /** Waits for the SDK's captcha dialog to show its image, types the stand-in server's code and confirms; false when none showed. */
    public static boolean answerCaptcha(StandInServer server, long timeoutMillis) {
        final Dialog[] dialog = new Dialog[1];
        boolean ready = waitFor(() -> {
            // A dialog counts only once it is a showing CaptchaDialog whose image view holds a
            // BitmapDrawable, so nothing is typed before the captcha image has been set.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof CaptchaDialog && d.isShowing()) {
                    int img = d.getContext().getResources().getIdentifier("sdk7477_identify_img", "id", d.getContext().getPackageName());
                    if (((ImageView) d.findViewById(img)).getDrawable() instanceof BitmapDrawable) {
                        dialog[0] = d;
                        return true;
                    }
                }
            }
            return false;
        }, timeoutMillis);
        if (!ready) {
            return false;
        }
        Dialog d = dialog[0];
        String pkg = d.getContext().getPackageName();
        ((TextView) d.findViewById(d.getContext().getResources().getIdentifier("sdk7477_identify_code", "id", pkg))).setText(server.lastCaptcha());
        d.findViewById(d.getContext().getResources().getIdentifier("sdk7477_identify_confirm", "id", pkg)).performClick();
        idle(100);
        return true;
    }

    /**
     * Gets a player logged in through the SDK's own screens, as a player would: SDK7477.login opens
     * the login screen (on the auto-login screen it taps "change account"); a name the stand-in
     * server does not know is registered on the register tab and the "save your account" screen's
     * button enters the game, a known one logs in on the account tab. A real-name gate (login_fcm on,
     * no ID card) is passed with an adult identity and the captcha. Once the game has "login: success",
     * the screens that follow are handled: the set-password screen gets the password, bulletins and
     * the teenager notice are closed. Call it with no user logged in. Returns the login screen's
     * activity, or null when the login did not succeed.
     */
    public static Activity login(Activity game, StandInServer server, String username, String password) {
        // Counting first means a "login: success" left from an earlier login does not end the
        // wait; only a new one does.
        long before = loginCount();
        return login(() -> SDK7477.getInstance().login(game), () -> loginCount() > before, server, username, password);
    }

    /**
     * As login(game, ...), for any host of the SDK (e.g. the channel plug-in's host): openLogin makes
     * the host call SDK7477.login, loggedIn tells when the host has got its login result.
     */
    public static Activity login(Runnable openLogin, BooleanSupplier loggedIn, StandInServer server, String username, String password) {
        openLogin.run();
        Activity sdk = awaitStarted(5000);
        // The auto-login screen is told apart by its KEY_FRAGMENT_TAG extra; after "change
        // account", the login screen it starts becomes sdk, the Activity returned at the end.
        if (sdk != null && "AutoLoginFragment".equals(sdk.getIntent().getStringExtra("KEY_FRAGMENT_TAG"))) {
            clickShown(sdk, "sdk7477_auto_login_change_account");
            sdk = awaitStarted(5000);
        }
        if (sdk == null) {
            return null;
        }
        // StandInServer.userInfo picks the path: an unknown name is registered on the register
        // tab, a known one logs in on the account tab. The same call therefore works for a new
        // user and for a relogin.
        if (server.userInfo(username) == null) {
            click(sdk, "sdk7477_login_bt_register");
            type(sdk, "sdk7477_login_account_account", username);
            type(sdk, "sdk7477_login_account_psd", password);
            clickShown(sdk, "sdk7477_login_account_register");
        } else {
            click(sdk, "sdk7477_login_bt_account");
            type(sdk, "sdk7477_login_account_account", username);
            type(sdk, "sdk7477_login_account_password", password);
            clickShown(sdk, "sdk7477_login_account_login");
        }
        final Activity screen = sdk;
        // Up to 15 s of wall time, handling on each pass whichever gate shows on the login screen.
        long end = System.currentTimeMillis() + 15000;
        while (!loggedIn.getAsBoolean() && System.currentTimeMillis() < end) {
            // The name and ID card are filled only while the name field is empty, so a retry after
            // a rejected bind keeps what was typed. Then it binds, answers the captcha and waits
            // for the login or for the bind button to go.
            if (!screen.isFinishing() && shown(screen, "sdk7477_real_name_bind") != null) {
                TextView name = (TextView) shown(screen, "sdk7477_real_name");
                if (name.getText().length() == 0) {
                    name.setText("张三");
                    type(screen, "sdk7477_real_id_card", "110101199001010011");
                }
                clickShown(screen, "sdk7477_real_name_bind");
                answerCaptcha(server, 5000);
                waitFor(() -> loggedIn.getAsBoolean() || shown(screen, "sdk7477_real_name_bind") == null, 5000);
            } else if (!screen.isFinishing() && shown(screen, "sdk7477_get_account_login") != null) {
                clickShown(screen, "sdk7477_get_account_login");
            } else {
                idle(100);
            }
        }
        // Without a login result in 15 s, the later screens are not handled.
        if (!loggedIn.getAsBoolean()) {
            return null;
        }
        // The teenager notice opens 1 s after login.
        idle(1500);
        Activity next;
        // Each newly started screen is handled by its fragment tag, and one with another tag is
        // opened but left alone; the loop ends once no screen starts within 1 s.
        while ((next = awaitStarted(1000)) != null) {
            String tag = next.getIntent().getStringExtra("KEY_FRAGMENT_TAG");
            if ("ChangePByPFragment".equals(tag)) {
                type(next, "sdk7477_frag_set_pwd_pwd", password);
                type(next, "sdk7477_frag_set_pwd_pwd_again", password);
                clickShown(next, "sdk7477_frag_set_pwd_commit");
                final Activity setPassword = next;
                // Waits for the set-password screen to finish before looking for the next started
                // screen.
                waitFor(setPassword::isFinishing, 5000);
            } else if ("TeenagerFragmet".equals(tag)) {
                clickShown(next, "sdk7477_teenager_enter");
            } else if ("BulletinFragment".equals(tag)) {
                clickShown(next, "sdk_7477_head_close");
            }
        }
        return sdk;
    }

    private static long loginCount() {
        // Reads ExampleGameActivity.events only, so it counts logins reported to the example game
        // and not to another host.
        return ExampleGameActivity.events.stream().filter(e -> e.startsWith("login: success")).count();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the example game as a player would: allows the permissions the SDK asks for, builds
     * the game activity (which calls SDK7477.init), opens the launch screen and closes the day's
     * bulletins until the game has "init: success". Returns the game activity.
     */
    public static Activity startGame() {
        return startGame(null);
    }

    /** As startGame(), writing a PNG of each screen the SDK opens (shotName-1.png, ...) when shotName is given. */
    public static Activity startGame(String shotName) {
        grantPermissions();
        // The size before building marks where this start's events begin, so initDone ignores an
        // "init: success" from an earlier start.
        int before = ExampleGameActivity.events.size();
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        closeScreens(() -> initDone(before), shotName);
        return game;
    }

    /** The player allows the permissions the SDK asks for. */
    public static void grantPermissions() {
        // Granted on the shadow Application, so permission checks made afterwards see them
        // allowed; callers run this before building an Activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Opens each screen the SDK starts and closes its pages with their close button, as the player
     * does, until done holds or the SDK starts no more screens; with shotName, a PNG of each page first.
     */
    public static void closeScreens(BooleanSupplier done, String shotName) {
        int shots = 0;
        Activity sdk;
        // One started screen at a time, each awaited up to 10 s; the loop ends when done holds or
        // nothing more starts.
        while (!done.getAsBoolean() && (sdk = awaitStarted(10000)) != null) {
            final Activity screen = sdk;
            // Each pass waits up to 10 s for done, for the screen to finish or for a visible close
            // button, and presses it only while the screen is open and done is false. A screen
            // with no close button within 10 s moves the loop on to the next started screen.
            while (waitFor(() -> done.getAsBoolean() || screen.isFinishing() || shown(screen, "sdk_7477_head_close") != null, 10000)
                    && !done.getAsBoolean() && !screen.isFinishing()) {
                if (shotName != null) {
                    try {
                        // shots counts across screens, so names run shotName-1, shotName-2, ...
                        // over the whole call.
                        screenshot(screen, shotName + "-" + (++shots));
                    } catch (IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
                shown(screen, "sdk_7477_head_close").performClick();
                idle(100);
            }
        }
    }

    private static boolean initDone(int from) {
        // lastIndexOf finds the latest "init: success"; with from = 3, one only at index 1 fails
        // and one at index 4 passes.
        return ExampleGameActivity.events.lastIndexOf("init: success") >= from;
    }

    /**
     * Runs the action with System.exit trapped (the SDK's confirmed exit calls it): returns the
     * status asked for, or null when the action asked for none. Needs a JVM that still allows a
     * SecurityManager (Java 17).
     */
    @SuppressWarnings("removal")
    public static Integer trapExit(Runnable action) {
        final Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, and the previous manager comes back
            // in finally, so only exit is intercepted and only while the action runs.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                // Records the code, then throws so that System.exit does not go ahead and control
                // unwinds out of the action.
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ") trapped");
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException with no recorded status is not the trap's and is rethrown; if
            // the SDK swallows the trap's exception, the status is still returned.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
