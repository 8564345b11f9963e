/*
 * Stand-in for the ad-mediation host's error codes (an ad service that is not rebuilt): the two
 * that the adapter reports.
 */
package com.mopub.mobileads;

/**
 * MoPub's real enum defines many more codes.
 */
public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR
}
