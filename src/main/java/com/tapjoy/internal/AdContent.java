/*
 * Plain mutable holder an interstitial is built from; callers fill the public fields directly. An
 * orientation counts as supported only when both its background and content images are set.
 * Hotspot lists start empty and the close offset starts at (0, 0), while soundToggle stays null
 * unless it is set.
 */
package com.tapjoy.internal;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * What an interstitial shows: a background and content image for each orientation it supports,
 * the hotspots on each content image, the close button and an optional sound toggle.
 */
public final class AdContent {

    public static final class Image {
        public final Bitmap bitmap;

        public Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Positions are kept per orientation; a position left unset stays null.
     */
    public static final class SoundToggle {
        public Image image;
        public Point landscapePosition;
        public Point portraitPosition;
    }

    public Image portraitBackground;
    public Image portraitContent;
    public Image landscapeBackground;
    public Image landscapeContent;
    public Image closeButtonImage;
    public ArrayList<Hotspot> portraitHotspots = new ArrayList<>();
    public ArrayList<Hotspot> landscapeHotspots = new ArrayList<>();
    public Point closeButtonOffset = new Point();
    public SoundToggle soundToggle;

    public boolean supportsPortrait() {
        return portraitBackground != null && portraitContent != null;
    }

    public boolean supportsLandscape() {
        return landscapeBackground != null && landscapeContent != null;
    }
}
