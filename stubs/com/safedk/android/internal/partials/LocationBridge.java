/*
 * Stand-in for SafeDK's location-access monitor (outside code that can't be had): logs each
 * access.
 */
package com.safedk.android.internal.partials;

import android.content.Intent;
import android.util.Log;

public final class LocationBridge {
    private LocationBridge() {
    }

    public static void monitorLocationAccess(String sdk, Intent intent, String method) {
        Log.d("LocationBridge", sdk + " " + method + " " + intent);
    }
}
