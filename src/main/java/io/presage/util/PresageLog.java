/*
 * Static, non-instantiable wrappers that write errors with their cause at error level, and
 * messages at info level, to the Android log.
 */
package io.presage.util;

import android.util.Log;

/**
 * The SDK's logging, to the Android log.
 */
public final class PresageLog {
    private PresageLog() {
    }

    public static void logError(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, message);
    }
}
