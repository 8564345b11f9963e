/*
 * A registry shared by all managers: each construction stores a new controller under its unit id.
 */
package com.mobvista.msdk.videofeeds.manager;

import com.mobvista.msdk.videofeeds.controller.FeedsController;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages a video-feed unit. Each manager registers its unit's controller in controllers, which
 * stays null until the first manager is made.
 */
public class FeedsManager {
    public static Map<String, FeedsController> controllers;

    public FeedsManager(String unitId) {
        // Locking on the class keeps two managers from both creating the map or writing to it at
        // the same time.
        synchronized (FeedsManager.class) {
            if (controllers == null) {
                controllers = new HashMap<>();
            }
            // A repeated unit id replaces the earlier controller.
            controllers.put(unitId, new FeedsController(unitId));
        }
    }
}
