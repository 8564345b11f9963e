/*
 * Rebuilds its row of five star ImageViews on each initScore call, choosing filled or empty
 * drawables by name at run time.
 */
package com.mobvista.msdk.videocommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobvista.msdk.base.utils.ResourceUtil;

/**
 * Shows a score out of five as five star marks, the score's rounded number of them filled.
 */
public class StarLevelView extends LinearLayout {
    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initScore(double score) {
        // Clears the stars from an earlier call, so repeated scores do not add extra rows.
        removeAllViews();
        // Math.round rounds half up: 4.5 gives 5 filled stars and 4.4 gives 4; scores above 5 fill
        // all five, and negative scores fill none.
        long filled = Math.round(score);
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(getContext());
            String name = i < filled ? "mobvista_feeds_star_filled" : "mobvista_feeds_star_empty";
            star.setImageResource(ResourceUtil.getResourceId(getContext(), name, "drawable"));
            addView(star);
        }
    }
}
