/*
 * Thin static wrappers over one private SharedPreferences file named by PREF_NAME, so every key
 * read or written here shares a single namespace. Getters return a fixed default when a key is
 * absent: an empty string, false, 0 or 1 depending on the method. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.velrevan.jdlite;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    private static String PREF_NAME = "justdialLitePref";


    private static String defaultString = "";
    private static Boolean defaultBoolean = false;

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    public static Boolean getBooleanPref(Context ctx, String key, Boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }

    public static String getStringPref(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }

    public static void putIntPref(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public static boolean hasPref(Context ctx, String key) {
        return getPrefs(ctx).contains(key);
    }

    /**
     * An absent key reads as the empty string rather than null.
     */
    public static String getStringOrDefault(Context ctx, String key) {
        return getPrefs(ctx).getString(key, defaultString);
    }

    public static void putBooleanPref(Context ctx, String key, Boolean value) {
        getPrefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static void putStringPref(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    public static int getIntPref(Context ctx, String key) {
        return getPrefs(ctx).getInt(key, 0);
    }

    /**
     * Same as getIntPref except that an absent key reads as 1.
     */
    public static int getIntPrefOrOne(Context ctx, String key) {
        return getPrefs(ctx).getInt(key, 1);
    }

    public static Boolean getBooleanPrefOrFalse(Context ctx, String key) {
        return getPrefs(ctx).getBoolean(key, defaultBoolean);
    }

    public static void removePref(Context ctx, String key) {
        getPrefs(ctx).edit().remove(key).apply();
    }
}
