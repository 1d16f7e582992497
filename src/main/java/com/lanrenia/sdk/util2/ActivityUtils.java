/*
 * Starts an activity and, when the context is an Activity, applies the given enter and exit
 * animations.
 */
package com.lanrenia.sdk.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityUtils {
    private static Map<String, WeakReference<Activity>> activitiesMap = new LinkedHashMap<>();
    private static Map<Class, Activity> singleActivitiesMap = new HashMap<>();

    public static void startActivityWithTransition(Context context, Intent intent, int enterAnim, int exitAnim) {
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Called right after startActivity so the animations apply to that transition; a
            // non-Activity context gets the default transition.
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
