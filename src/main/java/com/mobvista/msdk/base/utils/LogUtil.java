/*
 * Thin static wrappers that write to the Android log at debug and info levels; the class cannot be
 * instantiated.
 */
package com.mobvista.msdk.base.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
