/*
 * Stand-in for SafeDK's switchboard (outside code that can't be had). An SDK is enabled unless the
 * system property "safedk.disabled", a comma-separated list of SDK names read at each call, names
 * it.
 */
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

import java.util.Arrays;

public final class DexBridge {
    private DexBridge() {
    }

    public static boolean isSDKEnabled(String sdk) {
        String disabled = System.getProperty("safedk.disabled", "");
        return !Arrays.asList(disabled.split("\\s*,\\s*")).contains(sdk);
    }

    /** Takes "sdk|method": starts the measure and answers true when the SDK is enabled. */
    public static boolean startMeasureIfSDKEnabled(String sdkAndMethod) {
        int bar = sdkAndMethod.indexOf('|');
        String sdk = sdkAndMethod.substring(0, bar);
        if (!isSDKEnabled(sdk)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdk, sdkAndMethod.substring(bar + 1));
        return true;
    }

    /** An instance of the class a JVM type descriptor names, made with its no-argument constructor. */
    public static Object generateEmptyObject(String descriptor) {
        try {
            String className = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
