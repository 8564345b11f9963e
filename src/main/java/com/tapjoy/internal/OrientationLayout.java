/*
 * Wraps an InterstitialLayout at full size and decides on each measure which orientation the ad is
 * drawn in, based on the orientations the content supports and the device's current orientation.
 * The rotation count it sets on the base frame is 0 when the content can follow the device, and
 * otherwise 1 or 3 depending on the device rotation. The interstitial is told to switch only when
 * the chosen orientation differs from the previous one, and currentOrientation starts as null so
 * that the first measure always sets it.
 */
package com.tapjoy.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Surface;
import android.view.ViewGroup;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@SuppressLint({"ViewConstructor"})
public final class OrientationLayout extends BaseFrameLayout {

    private AdContent adContent;
    private InterstitialLayout interstitialLayout;
    // The last orientation pushed to the interstitial; null until the first measure.
    private Orientation currentOrientation;

    private OrientationLayout(Context context, AdContent adContent, InterstitialLayout interstitialLayout, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/hs;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.tapjoy|Lcom/tapjoy/internal/hs;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht;)V")) {
            return;
        }
        this.adContent = adContent;
        this.interstitialLayout = interstitialLayout;
        if (this.interstitialLayout != null) {
            addView(this.interstitialLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.currentOrientation = null;
    }

    public OrientationLayout(Context context, AdContent adContent, InterstitialLayout interstitialLayout) {
        // logConstruction is evaluated as an argument so logging runs before the delegated
        // constructor call.
        this(context, adContent, interstitialLayout, logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lcom/tapjoy/internal/hs;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht;)V");
    }

    private static StartTimeStats logConstruction() {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/hs;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht;)V");
        return StartTimeStats.getInstance();
    }

    // With both orientations supported the ad follows the device with no rotation; with only one
    // supported it is forced to that orientation and rotated whenever the device is in the other.
    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec) {
        Orientation current;
        Orientation target;
        int rotationCount = 1;
        if (this.adContent.supportsPortrait()) {
            if (this.adContent.supportsLandscape()) {
                current = Orientation.current(getContext());
                if (current.isPortrait()) {
                    target = Orientation.PORTRAIT;
                } else if (!current.isLandscape() && Orientation.fallback(getContext()).isPortrait()) {
                    target = Orientation.PORTRAIT;
                } else {
                    target = Orientation.LANDSCAPE;
                }
                setRotationCount(0);
            } else {
                target = Orientation.PORTRAIT;
                current = Orientation.current(getContext());
                // Portrait-only content on a landscape device gets rotation count 1 when the
                // device is turned 270 degrees, otherwise 3.
                if (current.isLandscape()) {
                    if (current.getRotation() != Surface.ROTATION_270) {
                        rotationCount = 3;
                    }
                    setRotationCount(rotationCount);
                } else {
                    setRotationCount(0);
                }
            }
        } else {
            target = Orientation.LANDSCAPE;
            current = Orientation.current(getContext());
            // Landscape-only content on a portrait device gets rotation count 3 when the device
            // is upside down (turned 180 degrees), otherwise 1.
            if (current.isPortrait()) {
                if (current.getRotation() == Surface.ROTATION_180) {
                    rotationCount = 3;
                }
                setRotationCount(rotationCount);
            } else {
                setRotationCount(0);
            }
        }
        // Reassigning only on change keeps the interstitial from rebuilding its hotspots on every
        // measure; interstitialLayout must be non-null at this point.
        if (this.currentOrientation != target) {
            this.currentOrientation = target;
            // Runs before super.onMeasure so the child is measured in this same pass with the new
            // orientation's bitmaps and hotspots.
            this.interstitialLayout.setLandscape(this.currentOrientation.isLandscape());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/hs;->onMeasure(II)V");
        // Mirrors the interstitial's wrapper: while the SDK is disabled the frame reports zero
        // size and the orientation logic is skipped.
        if (!DexBridge.isSDKEnabled("com.tapjoy")) {
            // Collapses to zero size while the SDK is disabled.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.tapjoy", "Lcom/tapjoy/internal/hs;->onMeasure(II)V");
        onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/tapjoy/internal/hs;->onMeasure(II)V");
    }
}
