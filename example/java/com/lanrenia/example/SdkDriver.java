package com.lanrenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanrenia.sdk.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the host's part under Robolectric: starts the stand-in server on this machine and points
 * the SDK at it, runs the main looper while the SDK works, opens each Activity the SDK starts, and
 * writes a PNG of a screen.
 */
public class SdkDriver {

    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("sdk7477.server", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper (and its clock) for about the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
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
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Waits for the SDK to start an Activity and opens it. */
    public static Activity awaitStarted(long timeoutMillis) {
        final Activity[] opened = new Activity[1];
        waitFor(() -> (opened[0] = openStarted()) != null, timeoutMillis);
        return opened[0];
    }

    /** Clicks the view with the given resource name in the activity's window. */
    public static void click(Activity activity, String idName) {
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

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
