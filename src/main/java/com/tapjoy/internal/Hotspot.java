/*
 * Immutable wrapper around one clickable Rect; the Rect itself is still mutable.
 */
package com.tapjoy.internal;

import android.graphics.Rect;

/**
 * A clickable area of an interstitial, in content-image coordinates.
 */
public final class Hotspot {
    public final Rect bounds;

    public Hotspot(Rect bounds) {
        this.bounds = bounds;
    }
}
