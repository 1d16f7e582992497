/*
 * Looks up resource ids by name and type at runtime through Resources.getIdentifier, using the
 * Resources and package name captured by init. init must be called first; until then the static
 * fields are null and every lookup throws a NullPointerException.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;

/**
 * 资源名称与ID工具类
 *
 */
public final class ResourceUtils {

    /**
     * Set by init and shared by all lookups; a later init call replaces both fields.
     */
    private static Resources resources;
    private static String packageName;


    /**
     * Uses the context's own package name, so lookups resolve against the app that embeds this
     * code.
     */
    public static void init(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    @AnimRes
    public static int getAnimResId(String name) {
        // getIdentifier returns 0 when no resource has that name and type, so callers must treat 0
        // as not found; the same holds for every getter below.
        return getResources().getIdentifier(name, "anim", getPackageName());
    }

    public static String getPackageName() {
        return packageName;
    }

    @ColorRes
    public static int getColorResId(String name) {
        return getResources().getIdentifier(name, "color", getPackageName());
    }

    public static Resources getResources() {
        return resources;
    }

    @DrawableRes
    public static int getDrawableResId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @IdRes
    public static int getIdResId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @LayoutRes
    public static int getLayoutResId(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    @StringRes
    public static int getStringResId(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    @StyleRes
    public static int getStyleResId(String name) {
        return getResources().getIdentifier(name, "style", getPackageName());
    }

}
