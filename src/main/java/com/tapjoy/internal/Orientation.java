/*
 * Classifies the screen as portrait, landscape or unknown from the default display's real pixel
 * size, and carries the display rotation with it. current() builds a new instance on each call, so
 * compare results with isPortrait and isLandscape, not with == against PORTRAIT or LANDSCAPE.
 * fallback() reads the resource configuration instead, and always answers one of the two shared
 * instances, whose rotation is 0.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * A screen orientation. PORTRAIT and LANDSCAPE are single instances; current() also tells the
 * display's rotation, and answers neither when the display is square.
 */
public final class Orientation {
    private static final int KIND_UNKNOWN = 0;
    private static final int KIND_PORTRAIT = 1;
    private static final int KIND_LANDSCAPE = 2;

    public static final Orientation PORTRAIT = new Orientation(KIND_PORTRAIT, 0);
    public static final Orientation LANDSCAPE = new Orientation(KIND_LANDSCAPE, 0);

    private final int kind;
    private final int rotation;

    private Orientation(int kind, int rotation) {
        this.kind = kind;
        this.rotation = rotation;
    }

    /** The device's orientation now, with its display rotation (0 to 3). */
    public static Orientation current(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the comparison uses the whole panel size.
        display.getRealMetrics(metrics);
        int kind = KIND_UNKNOWN;
        // For example, 1080x1920 is portrait, 1920x1080 is landscape, and 1200x1200 stays unknown.
        if (metrics.widthPixels < metrics.heightPixels) {
            kind = KIND_PORTRAIT;
        } else if (metrics.widthPixels > metrics.heightPixels) {
            kind = KIND_LANDSCAPE;
        }
        // getRotation answers Surface.ROTATION_0 to ROTATION_270, whose values are 0 to 3.
        return new Orientation(kind, display.getRotation());
    }

    /** The orientation the configuration gives. */
    public static Orientation fallback(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than landscape, including undefined, maps to PORTRAIT.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
    }

    public boolean isPortrait() {
        return kind == KIND_PORTRAIT;
    }

    public boolean isLandscape() {
        return kind == KIND_LANDSCAPE;
    }

    public int getRotation() {
        return rotation;
    }
}
