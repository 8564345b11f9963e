/*
 * An ad-display WebView that hides its scroll bars, runs JavaScript, lets media play without a tap
 * and draws a transparent background. It consumes scroll gestures so the content does not scroll.
 * Each public constructor chains to a private one that starts a start-time measurement, then stops
 * that measurement once the chain returns. Layout size depends on whether the "com.tapjoy" SDK is
 * enabled, and every touch is reported to a touch-detection utility before normal dispatch.
 */
package com.tapjoy.mraid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Subclass of WebView with functionality for displaying ads.
 */
public class BasicWebView extends WebView {
	
    /**
     * Gesture listener that consumes all scroll events.
     */
    final class ScrollGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true marks each scroll as handled, so the detector's onTouchEvent reports true
         * for scroll moves.
         */
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return true;
        }
    }

	/**
	 * Stays null when the view is built through the attribute constructor or when the SDK check
	 * fails, so onTouchEvent must test it.
	 */
	private GestureDetector gestureDetector;

	private BasicWebView(Context context, StartTimeStats startTimeStats) {
	    super(context);
	    Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;)V");
	    // Skip the view setup when the SDK is disabled
	    if (!DexBridge.startMeasureIfSDKEnabled("com.tapjoy|Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;)V")) {
	        // The early return leaves gestureDetector null and the settings and background
	        // untouched.
	        return;
	    }
	    setScrollContainer(false);
	    setVerticalScrollBarEnabled(false);
	    setHorizontalScrollBarEnabled(false);
	    gestureDetector = new GestureDetector(new ScrollGestureListener());
	    if (getSettings() != null) {
	        getSettings().setJavaScriptEnabled(true);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // Build.VERSION_CODES.JELLY_BEAN_MR1 = 17
	            // Lets ad audio or video start without a user gesture; the call exists only from
	            // API 17, hence the version check.
	            getSettings().setMediaPlaybackRequiresUserGesture(false);
	        }
	    }
	    // Where the page sets no background, whatever lies behind the view shows through.
	    setBackgroundColor(Color.TRANSPARENT);
	}

	private BasicWebView(Context context, AttributeSet attrs, StartTimeStats startTimeStats)
	{
	    super(context, attrs);
	    Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	    DexBridge.startMeasureIfSDKEnabled("com.tapjoy|Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	}
    
    /**
     * Constructor.
     * 
     * @param context The application context.
     */
    @SuppressLint("NewApi")
    public BasicWebView(final Context context) {
		this(context, StartTimeStats.getInstance());
		Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;)V");
		// Runs after the private constructor returns, so the measurement started there is stopped
		// here, even when the SDK check returned false.
		StartTimeStats.getInstance().stopMeasure("Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;)V");
    }
    
    public BasicWebView(final Context context, final AttributeSet attrs) {
	    this(context,attrs, StartTimeStats.getInstance());
	    Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	    StartTimeStats.getInstance().stopMeasure("Lcom/tapjoy/mraid/view/BasicWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!DexBridge.isSDKEnabled("com.tapjoy")) { 
			// Reporting zero width and height keeps the view from taking any layout space while
			// the SDK is disabled.
			setMeasuredDimension(0, 0); 
		} 
		else 
		{ 
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scrolls are consumed by the gesture listener, so the ad itself never scrolls.
		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		}
		// Touches the detector does not consume, such as taps and the down event that starts a
		// gesture, get the normal WebView handling.
		return super.onTouchEvent(event);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		DexBridge.isSDKEnabled("com.tapjoy");
        // Each event goes to the touch-detection utility first; the result returned is still that
        // of the normal dispatch.
        DetectTouchUtils.webViewOnTouch(this, event);

		return super.dispatchTouchEvent(event);
	}
}
