/*
 * Static helpers that pass a tag and message straight to the Android log, one at error level and
 * one at debug level with a cause; the class cannot be instantiated.
 */
package com.chartboost.sdk.Libraries;

import android.util.Log;

/**
 * The SDK's logging, to the Android log.
 */
public final class CBLogging {
    private CBLogging() {
    }

    /** Logs an error. */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /** Logs a failure with its cause. */
    public static void d(String tag, String message, Throwable cause) {
        Log.d(tag, message, cause);
    }
}
