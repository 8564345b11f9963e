/*
 * Runs the IQzoneIMDInterstitial adapter against a listener that records each callback in order:
 * strings for load, show and dismiss, and the MoPubErrorCode itself for failures. load and show
 * each drain the main looper afterwards, so callbacks posted there are in the list before the
 * assertions run. The tests cover a normal load and show, invalidation, a missing or empty
 * placement id, a repeated load and the safedk.disabled switch.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IQzoneIMDInterstitialTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> heard = new ArrayList<>();
    private final CustomEventInterstitial.CustomEventInterstitialListener listener =
            new CustomEventInterstitial.CustomEventInterstitialListener() {
                @Override
                public void onInterstitialLoaded() {
                    heard.add("loaded");
                }

                @Override
                public void onInterstitialShown() {
                    heard.add("shown");
                }

                @Override
                public void onInterstitialFailed(MoPubErrorCode errorCode) {
                    heard.add(errorCode);
                }

                @Override
                public void onInterstitialDismissed() {
                    heard.add("dismissed");
                }
            };
    private final IQzoneIMDInterstitial adapter = new IQzoneIMDInterstitial();

    @After
    public void tearDown() {
        System.clearProperty("safedk.disabled");
    }

    private void load(Map<String, String> serverExtras) {
        // The same targeting extras go with every load; only serverExtras vary between tests.
        Map<String, Object> localExtras = Map.of("age", 34, "gender", "female", "marital", "single");
        adapter.loadInterstitial(context, listener, localExtras, serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show() {
        adapter.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsShowsAndInvalidates() {
        load(Map.of("PLACEMENT_ID", "placement-1"));
        assertEquals(List.of("loaded"), heard);
        show();
        // One show yields both shown and dismissed within a single looper drain.
        assertEquals(List.of("loaded", "shown", "dismissed"), heard);

        // After onInvalidate a show raises no further callbacks, so the list stays at three.
        adapter.onInvalidate();
        show();
        assertEquals(3, heard.size());
    }

    @Test
    public void missingPlacementIdIsConfigurationError() {
        load(Collections.emptyMap());
        assertEquals(List.of(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR), heard);
    }

    @Test
    public void failedLoadLetsNextLoadMakeNewAd() {
        // An empty id reports no fill rather than a configuration error and leaves no ad held, so
        // the next load with a real id succeeds.
        load(Map.of("PLACEMENT_ID", ""));
        assertEquals(List.of(MoPubErrorCode.NETWORK_NO_FILL), heard);
        load(Map.of("PLACEMENT_ID", "placement-1"));
        assertEquals(List.of(MoPubErrorCode.NETWORK_NO_FILL, "loaded"), heard);
    }

    @Test
    public void secondLoadWhileAdExistsMakesNone() {
        load(Map.of("PLACEMENT_ID", "placement-1"));
        // While the first ad is held, a second load with another id raises nothing.
        load(Map.of("PLACEMENT_ID", "placement-2"));
        assertEquals(List.of("loaded"), heard);
    }

    @Test
    public void switchedOffNetworkMakesNoAd() {
        // With com.IQzone switched off, neither load nor show reaches the listener.
        System.setProperty("safedk.disabled", "com.IQzone");
        load(Map.of("PLACEMENT_ID", "placement-1"));
        show();
        assertEquals(List.of(), heard);
    }
}
