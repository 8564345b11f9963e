/*
 * Formats each failure or event as one info log line prefixed with the unit id.
 */
package com.mobvista.msdk.videofeeds.controller;

import com.mobvista.msdk.base.utils.LogUtil;

/**
 * Reports a unit's video-feed events. The ad network's tracking server is not rebuilt here: each
 * report is written, with its unit id, to the log.
 */
public class FeedsReporter {
    private static final String TAG = "FeedsReporter";

    private final String unitId;

    public FeedsReporter(String unitId) {
        this.unitId = unitId;
    }

    public void reportFailure(String reason) {
        LogUtil.info(TAG, "unit " + unitId + " failure: " + reason);
    }

    public void reportEvent(String event) {
        LogUtil.info(TAG, "unit " + unitId + " event: " + event);
    }

    /** The event name of a click of the given type. */
    public static String getClickEventName(int type) {
        // For example, type 2 gives "click_2", and a negative type keeps its sign, as in
        // "click_-1".
        return "click_" + type;
    }
}
