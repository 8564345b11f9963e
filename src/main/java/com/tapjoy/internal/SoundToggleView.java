/*
 * ImageView with a public muted flag that callers set; refresh must be called afterwards to redraw
 * it at 0.4 alpha when muted and full alpha otherwise.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.widget.ImageView;

/**
 * The interstitial's mute toggle. A muted toggle is shown dimmed.
 */
public class SoundToggleView extends ImageView {
    public boolean muted;

    public SoundToggleView(Context context) {
        super(context);
    }

    public void refresh() {
        setAlpha(muted ? 0.4f : 1.0f);
    }
}
