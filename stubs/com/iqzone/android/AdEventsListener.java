/*
 * Stand-in for the IQzone ad network's event listener (an ad service that is not rebuilt).
 */
package com.iqzone.android;

public interface AdEventsListener {
    void adLoaded();

    void adImpression();

    void adFailedToLoad();

    void videoStarted();

    void videoCompleted(boolean wasFalseClick);

    void adDismissed();
}
