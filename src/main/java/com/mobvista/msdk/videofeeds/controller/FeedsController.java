/*
 * Owns the single FeedsReporter made for its unit id, created once in the constructor.
 */
package com.mobvista.msdk.videofeeds.controller;

/**
 * A video-feed unit's controller.
 */
public class FeedsController {
    private final FeedsReporter reporter;

    public FeedsController(String unitId) {
        this.reporter = new FeedsReporter(unitId);
    }

    public FeedsReporter getReporter() {
        return reporter;
    }
}
