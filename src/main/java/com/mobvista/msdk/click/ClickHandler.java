/*
 * Turns a click on a campaign into an ACTION_VIEW intent for its click URL and starts it from the
 * stored context. The unit id only labels the log lines. A missing URL, or no app to handle the
 * URL, ends in an info log instead of an exception.
 */
package com.mobvista.msdk.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.LogUtil;

/**
 * Opens a campaign's click URL in the browser.
 */
public class ClickHandler {
    private static final String TAG = "ClickHandler";

    private final Context context;
    private final String unitId;

    public ClickHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void handleClick(int type, CampaignEx campaign, Object extra) {
        LogUtil.debug(TAG, "click type " + type + " on unit " + unitId);
        if (TextUtils.isEmpty(campaign.getClickUrl())) {
            LogUtil.info(TAG, "no click url on unit " + unitId);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getClickUrl()));
        // NEW_TASK is needed when the context is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Throws ActivityNotFoundException when no installed app handles the URL, for example
            // when there is no browser.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.info(TAG, "no browser for " + campaign.getClickUrl());
        }
    }
}
