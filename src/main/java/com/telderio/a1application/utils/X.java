/*
 * Logs through android.util.Log only when the level's constant is at or above
 * BuildConfig.LOG_LEVEL. For example, a LOG_LEVEL of 4 (Log.INFO) drops d, which is 3, but keeps
 * e, which is 6.
 */
package com.telderio.a1application.utils;

import android.util.Log;

import com.telderio.a1application.BuildConfig;

/**
 * 日志工具，低于 BuildConfig.LOG_LEVEL 的级别不打印
 */
public class X {

    public static void d(String tag, String format, Object... args) {
        if (Log.DEBUG >= BuildConfig.LOG_LEVEL) {
            Log.d(tag, format(format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (Log.ERROR >= BuildConfig.LOG_LEVEL) {
            Log.e(tag, format(format, args));
        }
    }

    private static String format(String format, Object... args) {
        // Without arguments the message is logged as is, so a literal % in it cannot make
        // String.format throw.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
