/*
 * Stand-in for SafeDK's touch detection (outside code that can't be had): records each touch in
 * the Android log.
 */
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class DetectTouchUtils {
    private static final String TAG = "DetectTouchUtils";

    private DetectTouchUtils() {
    }

    public static void webViewOnTouch(WebView webView, MotionEvent event) {
        Log.d(TAG, "web view touch " + MotionEvent.actionToString(event.getAction()) + " on "
                + webView.getClass().getName());
    }

    public static void activityOnTouch(MotionEvent event) {
        Log.d(TAG, "activity touch " + MotionEvent.actionToString(event.getAction()));
    }
}
