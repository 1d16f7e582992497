/*
 * Stand-in for the GDT (Tencent ad) user-action SDK's GDTAction (ad tracking); not the real SDK.
 * Nothing is sent anywhere: each call of GDTAction and ActionUtils is logged with its values and
 * recorded in GDTAction.calls (e.g. "ActionUtils.onLogin(account_login, true)"), which a test can read.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String call) {
        Log.i("GDTAction", call);
        calls.add(call);
    }

    /**
     * The context is ignored here, unlike the SDK, whose init uses it to set itself up.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        record("GDTAction.init(" + userActionSetId + ", " + appSecretKey + ", " + channel + ")");
    }

    public static void logAction(String actionType) {
        record("GDTAction.logAction(" + actionType + ")");
    }

    public static void setUserUniqueId(String userUniqueId) {
        record("GDTAction.setUserUniqueId(" + userUniqueId + ")");
    }
}
