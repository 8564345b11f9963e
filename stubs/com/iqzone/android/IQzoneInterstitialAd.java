/*
 * Stand-in for the IQzone ad network's interstitial (an ad service that is not rebuilt; no network,
 * nothing is shown). A new ad answers adLoaded later on the main thread, or adFailedToLoad for an
 * empty placement id; presentIfLoaded on a loaded ad answers adImpression then adDismissed; after
 * cancel it answers nothing.
 */
package com.iqzone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class IQzoneInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdEventsListener listener;
    private boolean loaded;
    private boolean cancelled;

    public IQzoneInterstitialAd(Context context, String placementId, final AdEventsListener listener) {
        this.listener = listener;
        final boolean fill = !TextUtils.isEmpty(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                loaded = fill;
                if (fill) {
                    listener.adLoaded();
                } else {
                    listener.adFailedToLoad();
                }
            }
        });
    }

    public void presentIfLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || !loaded) {
                    return;
                }
                listener.adImpression();
                listener.adDismissed();
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
