/*
 * Stand-in for SafeDK's timing of SDK entry points (outside code that can't be had): keeps the
 * elapsed time per SDK. A stop with no start is ignored.
 */
package com.safedk.android.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class StartTimeStats {
    private static final StartTimeStats INSTANCE = new StartTimeStats();

    private final Map<String, String> sdkOfMethod = new HashMap<>();
    private final Map<String, Long> startOfMethod = new HashMap<>();
    private final Map<String, Long> elapsedOfSdk = new HashMap<>();

    private StartTimeStats() {
    }

    public static StartTimeStats getInstance() {
        return INSTANCE;
    }

    public synchronized void startMeasure(String sdk, String method) {
        sdkOfMethod.put(method, sdk);
        startOfMethod.put(method, SystemClock.elapsedRealtime());
    }

    public synchronized void stopMeasure(String method) {
        Long start = startOfMethod.remove(method);
        if (start == null) {
            return;
        }
        String sdk = sdkOfMethod.remove(method);
        long elapsed = SystemClock.elapsedRealtime() - start;
        elapsedOfSdk.merge(sdk, elapsed, Long::sum);
    }
}
