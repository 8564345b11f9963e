/*
 * Checks BasicWebView's two constructors and its switch-off. Built from a context alone, it
 * enables JavaScript and playback without a user gesture, hides both scrollbars, draws on a
 * transparent background, logs each dispatched touch under the DetectTouchUtils tag and consumes
 * drags. Built with an attribute set, it does none of that setup. When safedk.disabled names
 * com.tapjoy, the view measures to zero and leaves JavaScript off.
 */
package com.tapjoy.mraid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BasicWebViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("safedk.disabled");
    }

    private static int touches() {
        // Counts touch reports by reading the log under that tag.
        return ShadowLog.getLogsForTag("DetectTouchUtils").size();
    }

    @Test
    public void showsAdHtmlAndReportsTouches() {
        BasicWebView view = new BasicWebView(activity);
        activity.setContentView(view);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertFalse(view.getSettings().getMediaPlaybackRequiresUserGesture());
        assertFalse(view.isVerticalScrollBarEnabled());
        assertFalse(view.isHorizontalScrollBarEnabled());
        assertEquals(Color.TRANSPARENT, shadowOf(view).getBackgroundColor());

        view.loadDataWithBaseURL(null, "<p>ad</p>", "text/html", "utf-8", null);
        // The shadow keeps the last loaded data, so the HTML can be compared directly.
        assertEquals("<p>ad</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN through dispatchTouchEvent produces exactly one log entry.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, touches());
        assertTrue(drag(view));
    }

    /** Whether the view consumes a drag. */
    private static boolean drag(BasicWebView view) {
        // A down at (10, 10) and, 50 ms later, a move to (10, 300), a 290 px vertical drag, are
        // fed straight to onTouchEvent; the result of the move is returned.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
    }

    @Test
    public void inflatedViewDoesNoSetup() {
        // An empty attribute set selects the inflation constructor.
        BasicWebView view = new BasicWebView(activity, Robolectric.buildAttributeSet().build());
        assertFalse(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.isVerticalScrollBarEnabled());
        // Scrollbars keep their defaults and the drag is not consumed.
        assertFalse(drag(view));
    }

    @Test
    public void switchedOffViewMeasuresNothing() {
        System.setProperty("safedk.disabled", "com.tapjoy");
        BasicWebView view = new BasicWebView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(0, view.getMeasuredWidth());
        assertFalse(view.getSettings().getJavaScriptEnabled());
    }
}
