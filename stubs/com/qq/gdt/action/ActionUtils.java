/*
 * Stand-in for the GDT (Tencent ad) user-action SDK's ActionUtils (ad tracking); not the real SDK.
 * Each call is logged and recorded in GDTAction.calls.
 */
package com.qq.gdt.action;

public class ActionUtils {

    public static void onLogin(String method, boolean success) {
        GDTAction.record("ActionUtils.onLogin(" + method + ", " + success + ")");
    }

    public static void onRegister(String method, boolean success) {
        GDTAction.record("ActionUtils.onRegister(" + method + ", " + success + ")");
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency, int value, boolean success) {
        GDTAction.record("ActionUtils.onPurchase(" + type + ", " + name + ", " + id + ", " + num + ", " + channel + ", "
                + currency + ", " + value + ", " + success + ")");
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("ActionUtils.onUpdateLevel(" + level + ")");
    }
}
