/*
 * Checks how InterstitialLayout places an ad's background, content, hotspots, close button and
 * sound toggle inside an OrientationLayout, and how OrientationLayout turns it to suit the device.
 * show() builds both views over one AdContent, sets them as the activity's content, and forces a
 * single measure and layout at the given size; device() sets resource qualifiers and the display
 * rotation beforehand. The child indexes used throughout are 0 for the background, 1 for the
 * content, 2 for the hotspot group, 3 for the close button and 4 for the sound toggle when
 * present. Clicks land in a shared list through the Listener, and when safedk.disabled names
 * com.tapjoy both layouts stay empty and measure to zero.
 */
package com.tapjoy.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLayoutTest {
    private Activity activity;
    private final List<Object> heard = new ArrayList<>();
    private final InterstitialLayout.Listener listener = new InterstitialLayout.Listener() {
        @Override
        public void onCloseClicked() {
            heard.add("close");
        }

        @Override
        public void onHotspotClicked(Hotspot hotspot) {
            heard.add(hotspot);
        }

        @Override
        public void onMuteChanged() {
            heard.add("mute");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("safedk.disabled");
    }

    private static AdContent.Image image() {
        return new AdContent.Image(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /**
     * The portrait side gets two hotspots and the landscape side one, so the hotspot count shows
     * which orientation was picked; the close button, its offset and a sound toggle with only a
     * portrait position are always set.
     */
    private static AdContent content(boolean portrait, boolean landscape) {
        AdContent content = new AdContent();
        if (portrait) {
            content.portraitBackground = image();
            content.portraitContent = image();
            content.portraitHotspots.add(new Hotspot(new Rect(10, 20, 110, 70)));
            content.portraitHotspots.add(new Hotspot(new Rect(0, 300, 290, 448)));
        }
        if (landscape) {
            content.landscapeBackground = image();
            content.landscapeContent = image();
            content.landscapeHotspots.add(new Hotspot(new Rect(0, 0, 448, 290)));
        }
        content.closeButtonImage = image();
        content.closeButtonOffset = new Point(4, 6);
        content.soundToggle = new AdContent.SoundToggle();
        content.soundToggle.image = image();
        content.soundToggle.portraitPosition = new Point(10, 0);
        return content;
    }

    private InterstitialLayout interstitial;

    /** An OrientationLayout holding an InterstitialLayout, measured and laid out at width x height. */
    private OrientationLayout show(AdContent content, int width, int height) {
        // The field is reassigned on each call, so child() and hotspots() always read the most
        // recently built interstitial.
        interstitial = new InterstitialLayout(activity, content, listener);
        OrientationLayout layout = new OrientationLayout(activity, content, interstitial);
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measuring and laying out by hand gives real sizes and positions without waiting for a
        // layout pass.
        layout.layout(0, 0, width, height);
        return layout;
    }

    private static void device(Context context, String qualifiers, int rotation) {
        // Qualifiers set the resource orientation, while the shadow display's rotation is given in
        // quarter turns, 0 to 3.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(rotation);
    }

    private View child(int index) {
        return interstitial.getChildAt(index);
    }

    private ViewGroup hotspots() {
        return (ViewGroup) child(2);
    }

    @Test
    public void interstitialFitsCanvasAndRoutesClicks() {
        AdContent content = content(true, true);
        show(content, 1080, 1920);

        // The expected sizes match a 320-wide canvas scaled by 1080 / 320 = 3.375: the background
        // is 1080 x 1620, or 480 high, and the first portrait hotspot, 100 wide at (10, 20),
        // becomes 337 wide at (33, 67) after truncating 337.5, 33.75 and 67.5.
        assertEquals(1080, child(0).getMeasuredWidth());
        assertEquals(1620, child(0).getMeasuredHeight());
        assertEquals(978, child(1).getMeasuredWidth());
        assertEquals(1512, child(1).getMeasuredHeight());
        assertEquals(101, child(3).getMeasuredWidth());
        View firstHotspot = hotspots().getChildAt(0);
        assertEquals(2, hotspots().getChildCount());
        assertEquals(337, firstHotspot.getMeasuredWidth());
        assertEquals(33, firstHotspot.getLeft());
        assertEquals(67, firstHotspot.getTop());

        // Clicking the second hotspot reports that Hotspot object itself, the close button reports
        // close and the toggle reports mute, all in click order.
        hotspots().getChildAt(1).performClick();
        child(3).performClick();
        SoundToggleView toggle = (SoundToggleView) child(4);
        // The toggle is anchored to the content area's left and bottom edges, 83 px in from its
        // left.
        assertEquals(child(1).getLeft() + 83, toggle.getLeft());
        assertEquals(child(1).getBottom(), toggle.getBottom());
        toggle.performClick();
        // Muting dims the toggle to alpha 0.4; a second click unmutes it.
        assertTrue(toggle.muted);
        assertEquals(0.4f, toggle.getAlpha(), 0f);
        assertEquals(List.of(content.portraitHotspots.get(1), "close", "mute"), heard);
        toggle.performClick();
        assertFalse(toggle.muted);
    }

    @Test
    public void orientationFollowsDeviceWhenContentSupportsBoth() {
        // Rotation 1 is a quarter turn, matching the landscape qualifier.
        device(activity, "+land", 1);
        OrientationLayout layout = show(content(true, true), 1920, 1080);
        // The content supports landscape, so no turn is needed: the canvas fills the 1080 height
        // and is 1620 wide, and the single landscape hotspot is used.
        assertEquals(0f, interstitial.getRotation(), 0f);
        assertEquals(1620, child(0).getMeasuredWidth());
        assertEquals(1080, child(0).getMeasuredHeight());
        assertEquals(1, hotspots().getChildCount());

        // The target is unchanged, so the hotspot views are not made again.
        View hotspot = hotspots().getChildAt(0);
        // Measuring again at the same size keeps the existing hotspot views.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        assertSame(hotspot, hotspots().getChildAt(0));
    }

    @Test
    public void singleOrientationContentTurnsAgainstDevice() {
        device(activity, "+land", 1);
        show(content(true, false), 1920, 1080);
        // Portrait-only content on a device at rotation 1 is counter-turned by 270 degrees;
        // rotation 3 gives 90, and landscape-only content on an upright device also gets 90.
        assertEquals(270f, interstitial.getRotation(), 0f);
        // Turned, the portrait canvas is measured in a 1080x1920 box.
        assertEquals(1080, interstitial.getMeasuredWidth());
        assertEquals(1620, child(0).getMeasuredHeight());
        // The turned view is centred horizontally: (1920 - 1080) / 2 = 420.
        assertEquals(420, interstitial.getLeft());

        device(activity, "+land", 3);
        show(content(true, false), 1920, 1080);
        assertEquals(90f, interstitial.getRotation(), 0f);

        device(activity, "port", 0);
        show(content(false, true), 1080, 1920);
        assertEquals(90f, interstitial.getRotation(), 0f);
        assertEquals(1620, child(0).getMeasuredWidth());
    }

    @Test
    public void noSoundToggleWithoutImageOrPosition() {
        AdContent content = content(true, true);
        // With no portrait position in a portrait layout, only four children are made, so there is
        // no toggle at index 4.
        content.soundToggle.portraitPosition = null;
        show(content, 1080, 1920);
        assertEquals(4, interstitial.getChildCount());

        // A landscape position does not help in portrait, and with no image the toggle is dropped
        // either way.
        content.soundToggle.landscapePosition = new Point(1, 1);
        content.soundToggle.image = null;
        show(content, 1080, 1920);
        assertEquals(4, interstitial.getChildCount());
    }

    @Test
    public void switchedOffLayoutsStepAside() {
        AdContent content = content(true, true);
        // Built before the property is set, this layout has already made its children, which the
        // later checks use.
        InterstitialLayout enabled = new InterstitialLayout(activity, content, listener);
        System.setProperty("safedk.disabled", "com.tapjoy");
        OrientationLayout layout = show(content, 1080, 1920);
        assertEquals(0, interstitial.getChildCount());
        assertEquals(0, layout.getChildCount());
        assertEquals(0, layout.getMeasuredWidth());
        assertEquals(0, layout.getMeasuredHeight());

        // Once switched off, even this earlier layout measures to zero width, and clicking its
        // close button reaches no listener.
        enabled.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(0, enabled.getMeasuredWidth());
        enabled.getChildAt(3).performClick();
        assertTrue(heard.isEmpty());
    }
}
