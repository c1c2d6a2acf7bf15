/*
 * Wraps one private SharedPreferences file with static getters and setters for strings, ints and
 * booleans, fetching the file through the application context on each call. Every write uses
 * apply(): the in-memory values change at once and the write reaches disk in the background. The
 * getters without a default return null, 0 or false for a missing key.
 */
package com.telderio.a1application.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SP 存储，键见 SharedPreferencesTag；没有存过的 String 返回 null
 */
public class AppTray {

    private static final String NAME = "app_tray";

    /**
     * Going through the application context lets any Context be passed, a short-lived Activity
     * included, and every caller reaches the same file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedString(Context context, String key) {
        return getSharedString(context, key, null);
    }

    public static String getSharedString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putSharedString(Context context, String key, String value) {
        // apply() returns before the value is on disk, yet a read right after sees it, since
        // SharedPreferences serves reads from memory.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getSharedInt(Context context, String key) {
        return getSharedInt(context, key, 0);
    }

    /**
     * Reading a key that was stored as another type, such as a string, throws ClassCastException
     * instead of returning the default.
     */
    public static int getSharedInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putSharedInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getSharedBoolean(Context context, String key) {
        return getSharedBoolean(context, key, false);
    }

    public static boolean getSharedBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putSharedBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
