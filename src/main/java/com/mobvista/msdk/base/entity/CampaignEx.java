/*
 * Immutable campaign record that the video feed reads its texts, icon URL, rating and click URL
 * from. It is Serializable so it can travel as an Intent extra, as the example does with putExtra.
 */
package com.mobvista.msdk.base.entity;

import java.io.Serializable;

/**
 * A campaign as the video feed shows it: the app's name, description, icon and rating, the call to
 * action, and the URL a click opens.
 */
public class CampaignEx implements Serializable {
    /**
     * A fixed value, so deserialization checks against this number rather than a hash computed
     * from the class.
     */
    private static final long serialVersionUID = 1L;

    private final String appName;
    private final String appDesc;
    private final String iconUrl;
    private final String adCall;
    private final double rating;
    /**
     * ClickHandler opens this URL; a null or empty value makes it only log.
     */
    private final String clickUrl;

    public CampaignEx(String appName, String appDesc, String iconUrl, String adCall, double rating, String clickUrl) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.iconUrl = iconUrl;
        this.adCall = adCall;
        this.rating = rating;
        this.clickUrl = clickUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdCall() {
        return adCall;
    }

    public double getRating() {
        return rating;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
