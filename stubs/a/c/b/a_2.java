/*
 * Stand-in for the Toutiao (jrtt) ad-tracking SDK's main log class, under the obfuscated name a.c.b.a_2
 * that the code uses (ad tracking); not the real SDK. Nothing is sent anywhere: each call of a_2 and b is
 * logged with its values and recorded in a_2.calls (e.g. "a_2.a(exit, {...})", "b.a(account_login, true)"),
 * which a test can read.
 */
package a.c.b;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String call) {
        Log.i("a_2", call);
        calls.add(call);
    }

    /** Enables the SDK's log. */
    public static void a(boolean enableLog) {
        record("a_2.a(" + enableLog + ")");
    }

    /** Init with a config. */
    public static void a(Context context, h config) {
        record("a_2.a(" + context.getClass().getSimpleName() + ", " + config + ")");
    }

    /** Sets the user unique id (null clears it). */
    public static void a(String userUniqueId) {
        record("a_2.a(" + userUniqueId + ")");
    }

    /** Custom event with its params. */
    public static void a(String eventName, JSONObject params) {
        record("a_2.a(" + eventName + ", " + params + ")");
    }
}
