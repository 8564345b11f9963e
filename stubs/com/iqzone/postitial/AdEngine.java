/*
 * Stand-in for the IQzone ad network's engine (an ad service that is not rebuilt): keeps the user
 * data it is given.
 */
package com.iqzone.postitial;

import java.util.HashMap;
import java.util.Map;

public final class AdEngine {
    private static final Map<String, String> USER_DATA = new HashMap<>();

    private AdEngine() {
    }

    public static synchronized void addUserData(String key, String value) {
        USER_DATA.put(key, value);
    }
}
