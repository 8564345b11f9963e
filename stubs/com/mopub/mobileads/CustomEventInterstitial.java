/*
 * Stand-in for the ad-mediation host's custom-event type (an ad service that is not rebuilt): the
 * host loads a subclass by class name and drives it through these three calls, handing in the
 * listener.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    /**
     * Only four callbacks here; MoPub's listener also has onInterstitialClicked and
     * onLeftApplication.
     */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialShown();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
