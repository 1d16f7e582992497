/*
 * Stand-in for the Toutiao (jrtt) ad-tracking SDK's game-event class, under the obfuscated name a.c.b.b
 * that the code uses (ad tracking); not the real SDK. Each call is logged and recorded in a_2.calls.
 */
package a.c.b;

public class b {

    /** Login event. */
    public static void a(String method, boolean success) {
        a_2.record("b.a(" + method + ", " + success + ")");
    }

    /** Register event. */
    public static void b(String method, boolean success) {
        a_2.record("b.b(" + method + ", " + success + ")");
    }

    /** Purchase event. */
    public static void a(String type, String name, String id, int num, String payChannel, String currency, boolean success, int amount) {
        a_2.record("b.a(" + type + ", " + name + ", " + id + ", " + num + ", " + payChannel + ", " + currency + ", "
                + success + ", " + amount + ")");
    }
}
