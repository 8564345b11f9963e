/*
 * Builds a fixed-design interstitial ad view from an AdContent: a background, a content area,
 * invisible clickable hotspot views, a close button and an optional sound toggle, all sized from a
 * 480x320 (landscape) or 320x480 (portrait) grid scaled to fit. setLandscape picks the
 * orientation's bitmaps and rebuilds the hotspot children, and onMeasure later turns the grid
 * sizes into pixel layout params before the RelativeLayout measures them. Clicks on the button,
 * toggle or a hotspot reach the Listener. Each public or overridden entry point first checks that
 * the SDK is enabled and wraps the matching internal method in a start/stop timing measurement.
 */
package com.tapjoy.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

@SuppressLint({"ViewConstructor"})
public final class InterstitialLayout extends RelativeLayout implements View.OnClickListener {

    // Callbacks fired from onClickInternal; onMuteChanged runs after the toggle's muted flag has
    // already been flipped, so the listener sees the new state.
    public interface Listener {
        void onCloseClicked();

        void onHotspotClicked(Hotspot hotspot);

        void onMuteChanged();
    }

    // Source of every bitmap, hotspot list and offset used here; it is read again on each
    // orientation change and measure.
    private AdContent adContent;
    private Listener listener;
    private boolean landscape;
    private View backgroundView;
    private View contentView;
    private FrameLayout hotspotContainer;
    private ImageView closeButton;
    private SoundToggleView soundToggle;
    // Grid-to-pixel factor computed in onMeasureInternal; it stays 1.0 until the first measure.
    private float scale = 1.0f;

    private InterstitialLayout(Context context, AdContent adContent, Listener listener, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht$a;)V");
        // When this check fails the constructor returns before storing any field or adding any
        // child.
        if (!DexBridge.startMeasureIfSDKEnabled("com.tapjoy|Lcom/tapjoy/internal/ht;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht$a;)V")) {
            return;
        }
        this.adContent = adContent;
        this.listener = listener;
        Context viewContext = getContext();
        boolean showSoundToggle = true;
        this.backgroundView = new View(viewContext);
        this.backgroundView.setId(1);
        // Zero sizes are placeholders; onMeasureInternal overwrites width and height on every
        // measure.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (this.backgroundView != null) {
            addView(this.backgroundView, layoutParams);
        }
        this.contentView = new View(viewContext);
        // The id lets the sound toggle anchor to the content area's left and bottom edges.
        this.contentView.setId(2);
        layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (this.contentView != null) {
            addView(this.contentView, layoutParams);
        }
        this.hotspotContainer = new FrameLayout(viewContext);
        layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (this.hotspotContainer != null) {
            addView(this.hotspotContainer, layoutParams);
        }
        this.closeButton = new ImageView(viewContext);
        this.closeButton.setOnClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(0, 0);
        // Pins the close button to the background's top-right corner; closeButtonOffset later
        // shifts it inward through margins.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, this.backgroundView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, this.backgroundView.getId());
        if (this.closeButton != null) {
            addView(this.closeButton, layoutParams);
        }
        // The toggle is built only when the config, its image and at least one of its two
        // positions exist; otherwise soundToggle stays null and measure and click handling skip
        // it.
        if (this.adContent.soundToggle == null || (this.adContent.soundToggle.image == null || (this.adContent.soundToggle.landscapePosition == null && this.adContent.soundToggle.portraitPosition == null))) {
            showSoundToggle = false;
        }
        if (showSoundToggle) {
            this.soundToggle = new SoundToggleView(viewContext);
            this.soundToggle.setOnClickListener(this);
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.contentView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.contentView.getId());
            if (this.soundToggle != null) {
                addView(this.soundToggle, layoutParams);
            }
        }
        // closeButtonImage is dereferenced unconditionally, so AdContent must always provide it.
        this.closeButton.setImageBitmap(this.adContent.closeButtonImage.bitmap);
        if (!(this.soundToggle == null || this.adContent.soundToggle == null || this.adContent.soundToggle.image == null)) {
            this.soundToggle.setImageBitmap(this.adContent.soundToggle.image.bitmap);
        }
    }

    public InterstitialLayout(Context context, AdContent adContent, Listener listener) {
        // logConstruction runs as an argument of this(...), which lets logging happen before
        // delegation, since Java requires the delegating call to come first.
        this(context, adContent, listener, logConstruction());
        // Closes the timing for the same method signature that the private constructor passes to
        // the enable check.
        StartTimeStats.getInstance().stopMeasure("Lcom/tapjoy/internal/ht;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht$a;)V");
    }

    private static StartTimeStats logConstruction() {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;-><init>(Landroid/content/Context;Lcom/tapjoy/internal/gx;Lcom/tapjoy/internal/ht$a;)V");
        return StartTimeStats.getInstance();
    }

    // Stores the orientation that onMeasureInternal reads, then swaps in that orientation's
    // background, content bitmap and hotspot list; all four bitmap holders must be non-null.
    public void setLandscapeInternal(boolean landscape) {
        Bitmap backgroundBitmap;
        Bitmap contentBitmap;
        this.landscape = landscape;
        ArrayList<Hotspot> hotspots;
        if (landscape) {
            backgroundBitmap = this.adContent.landscapeBackground.bitmap;
            contentBitmap = this.adContent.landscapeContent.bitmap;
            hotspots = this.adContent.landscapeHotspots;
        } else {
            backgroundBitmap = this.adContent.portraitBackground.bitmap;
            contentBitmap = this.adContent.portraitContent.bitmap;
            hotspots = this.adContent.portraitHotspots;
        }
        ViewUtil.setBackground(this.backgroundView, new BitmapDrawable(null, backgroundBitmap));
        ViewUtil.setBackground(this.contentView, new BitmapDrawable(null, contentBitmap));
        // Old hotspot views are cleared so that switching orientation replaces the hotspots
        // instead of stacking both sets.
        if (this.hotspotContainer.getChildCount() > 0) {
            this.hotspotContainer.removeAllViews();
        }
        Context context = getContext();
        for (Hotspot hotspot : hotspots) {
            View view = new View(context);
            // The tag carries the Hotspot so onMeasureInternal can read its bounds and
            // onClickInternal can pass it to the listener.
            view.setTag(hotspot);
            view.setOnClickListener(this);
            // Top-left gravity lets the margins set in onMeasureInternal place each hotspot from
            // the container's top-left corner.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT);
            if (view != null) {
                this.hotspotContainer.addView(view, layoutParams);
            }
        }
    }

    // Fits the design grid into the offered size with one uniform factor, then rewrites every
    // child's layout params in pixels. Example: 1920x1080 in landscape gives min(1920/480,
    // 1080/320) = min(4.0, 3.375) = 3.375, so the background is 1620x1080 and the content is
    // 1512x978.
    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontal = MeasureSpec.getSize(widthMeasureSpec);
        int vertical = MeasureSpec.getSize(heightMeasureSpec);
        float widthRatio;
        float fitScale;
        if (this.landscape) {
            widthRatio = horizontal / 480.0f;
            fitScale = Math.min(widthRatio, vertical / 320.0f);
        } else {
            widthRatio = horizontal / 320.0f;
            fitScale = Math.min(widthRatio, vertical / 480.0f);
        }
        this.scale = fitScale;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.backgroundView.getLayoutParams();
        // Both background and content are centered in the parent, so the content sits inside the
        // background with a margin of 16 by 15 grid units.
        layoutParams.width = scaled(this.landscape ? 480 : 320);
        layoutParams.height = scaled(this.landscape ? 320 : 480);
        layoutParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
        layoutParams.width = scaled(this.landscape ? 448 : 290);
        layoutParams.height = scaled(this.landscape ? 290 : 448);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) this.hotspotContainer.getLayoutParams();
        // The hotspot container takes the content's exact size and center, so each hotspot's
        // bounds are read in the 448x290 (or 290x448) content grid.
        containerParams.width = layoutParams.width;
        containerParams.height = layoutParams.height;
        for (View view : ChildViews.of(this.hotspotContainer)) {
            FrameLayout.LayoutParams hotspotParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            Rect rect = ((Hotspot) view.getTag()).bounds;
            hotspotParams.width = scaled(rect.width());
            hotspotParams.height = scaled(rect.height());
            hotspotParams.leftMargin = scaled(rect.left);
            hotspotParams.topMargin = scaled(rect.top);
        }
        // scaled(0) is always 0, so padding is 0 and the margins below reduce to the scaled
        // offsets.
        int padding = scaled(0);
        this.closeButton.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.closeButton.getLayoutParams();
        // The close button is 30 grid units square; width is computed first and copied into
        // height.
        buttonParams.width = scaled(30);
        buttonParams.height = buttonParams.width;
        // With ALIGN_RIGHT, rightMargin moves the button's right edge left of the background's
        // right edge, so a positive offset x pulls it inward.
        buttonParams.rightMargin = scaled(this.adContent.closeButtonOffset.x) + (-padding);
        buttonParams.topMargin = (-padding) + scaled(this.adContent.closeButtonOffset.y);
        if (this.soundToggle != null) {
            // The measure-spec variables are reused here to hold the toggle's base inset, 16x15
            // units in landscape and 15x16 in portrait.
            horizontal = scaled(this.landscape ? 16 : 15);
            vertical = scaled(this.landscape ? 15 : 16);
            this.soundToggle.setPadding(padding, padding, padding, padding);
            buttonParams = (RelativeLayout.LayoutParams) this.soundToggle.getLayoutParams();
            buttonParams.width = scaled(26);
            buttonParams.height = buttonParams.width;
            int offsetX;
            int offsetY;
            // The position for the current orientation is preferred and the other one is the
            // fallback. Example: in landscape with only a portrait position of (10, 20), (10, 20)
            // is used; if both are null the offset is zero.
            if (this.adContent.soundToggle != null) {
                Point point;
                if (this.landscape) {
                    if (this.adContent.soundToggle.landscapePosition == null) {
                        point = this.adContent.soundToggle.portraitPosition;
                    } else {
                        point = this.adContent.soundToggle.landscapePosition;
                    }
                } else if (this.adContent.soundToggle.portraitPosition == null) {
                    point = this.adContent.soundToggle.landscapePosition;
                } else {
                    point = this.adContent.soundToggle.portraitPosition;
                }
                if (point != null) {
                    offsetX = point.x;
                    offsetY = point.y;
                } else {
                    offsetX = 0;
                    offsetY = 0;
                }
            } else {
                offsetX = 0;
                offsetY = 0;
            }
            buttonParams.leftMargin = horizontal + scaled(offsetX);
            buttonParams.topMargin = vertical + scaled(offsetY);
        }
        // The RelativeLayout measure must come after the params are rewritten so that children are
        // measured with the new pixel sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // The cast truncates toward zero: 290 * 3.375 = 978.75 gives 978.
    private int scaledInternal(int value) {
        return (int) (value * this.scale);
    }

    protected void onLayoutInternal(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // Dispatches by view identity. The close button and the sound toggle are checked first, and
    // any other view reaches the listener only if its tag is a Hotspot.
    public void onClickInternal(View view) {
        if (view == this.closeButton) {
            this.listener.onCloseClicked();
        } else if (view == null || view != this.soundToggle) {
            if (view.getTag() instanceof Hotspot) {
                this.listener.onHotspotClicked((Hotspot) view.getTag());
            }
        } else {
            // Flips the toggle's state, then refresh and invalidate redraw it before the listener
            // is told.
            this.soundToggle.muted = !this.soundToggle.muted;
            this.soundToggle.refresh();
            this.soundToggle.invalidate();
            this.listener.onMuteChanged();
        }
    }

    // Returns 0 while the SDK is disabled, so every size and margin computed through it collapses
    // to zero.
    private int scaled(int value) {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;->a(I)I");
        if (!DexBridge.isSDKEnabled("com.tapjoy")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.tapjoy", "Lcom/tapjoy/internal/ht;->a(I)I");
        int result = scaledInternal(value);
        instance.stopMeasure("Lcom/tapjoy/internal/ht;->a(I)I");
        return result;
    }

    @Override
    public final void onClick(View view) {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;->onClick(Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.tapjoy")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.tapjoy", "Lcom/tapjoy/internal/ht;->onClick(Landroid/view/View;)V");
        onClickInternal(view);
        instance.stopMeasure("Lcom/tapjoy/internal/ht;->onClick(Landroid/view/View;)V");
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;->onLayout(ZIIII)V");
        // When the SDK is disabled, layout falls back to the plain RelativeLayout behaviour
        // without timing.
        if (!DexBridge.isSDKEnabled("com.tapjoy")) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.tapjoy", "Lcom/tapjoy/internal/ht;->onLayout(ZIIII)V");
        onLayoutInternal(changed, left, top, right, bottom);
        instance.stopMeasure("Lcom/tapjoy/internal/ht;->onLayout(ZIIII)V");
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.tapjoy")) {
            // Collapses to zero size while the SDK is disabled.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.tapjoy", "Lcom/tapjoy/internal/ht;->onMeasure(II)V");
        onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/tapjoy/internal/ht;->onMeasure(II)V");
    }

    // Ignored while the SDK is disabled, which leaves the bitmaps and hotspots unset.
    public final void setLandscape(boolean landscape) {
        Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/internal/ht;->setLandscape(Z)V");
        if (!DexBridge.isSDKEnabled("com.tapjoy")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.tapjoy", "Lcom/tapjoy/internal/ht;->setLandscape(Z)V");
        setLandscapeInternal(landscape);
        instance.stopMeasure("Lcom/tapjoy/internal/ht;->setLandscape(Z)V");
    }
}
