/*
 * Callback for one image load, carrying the decoded bitmap or a failure message together with its
 * URL.
 */
package com.mobvista.msdk.base.common.image.listener;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onSuccessLoad(Bitmap bitmap, String url);

    void onFailedLoad(String message, String url);
}
