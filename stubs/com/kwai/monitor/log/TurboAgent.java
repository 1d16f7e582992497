/*
 * Stand-in for the Kuaishou ad-monitor SDK's TurboAgent (ad tracking); not the real SDK.
 * Nothing is sent anywhere: each call is logged with its values and recorded in TurboAgent.calls
 * (e.g. "TurboAgent.onPay(6.0)"), which a test can read.
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurboAgent {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String call) {
        Log.i("TurboAgent", call);
        calls.add(call);
    }

    public static void init(TurboConfig config) {
        record("TurboAgent.init(" + config + ")");
    }

    public static void onAppActive() {
        record("TurboAgent.onAppActive()");
    }

    public static void onPagePause(Activity activity) {
        record("TurboAgent.onPagePause(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onPageResume(Activity activity) {
        record("TurboAgent.onPageResume(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onRegister() {
        record("TurboAgent.onRegister()");
    }

    public static void onPay(double amount) {
        record("TurboAgent.onPay(" + amount + ")");
    }

    public static void onGameUpgradeRole(int level) {
        record("TurboAgent.onGameUpgradeRole(" + level + ")");
    }
}
