/*
 * Downloads an image from a URL on one background thread, decodes it into a Bitmap, and hands the
 * result to an ImageLoaderListener on the main thread. One shared instance is kept. Because the
 * executor has a single thread, requests run one at a time in the order load was called. Each
 * request ends in exactly one call, onSuccessLoad or onFailedLoad, and both pass back the
 * requested URL.
 */
package com.mobvista.msdk.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.base.common.image.listener.ImageLoaderListener;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and decodes images off the main thread, and answers on the main thread.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        // A daemon thread does not keep the VM running when other threads end.
        thread.setDaemon(true);
        return thread;
    });

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final String url, final ImageLoaderListener listener) {
        executor.execute(() -> {
            Bitmap bitmap = null;
            String failure;
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; that is reported as a
                // failure, not as a success without a bitmap.
                failure = bitmap == null ? "not an image" : null;
            } catch (Exception e) {
                failure = String.valueOf(e);
            }
            // Copied into final locals because the lambda below can only capture effectively final
            // variables.
            final Bitmap loaded = bitmap;
            final String message = failure;
            mainHandler.post(() -> {
                if (loaded != null) {
                    listener.onSuccessLoad(loaded, url);
                } else {
                    listener.onFailedLoad(message, url);
                }
            });
        });
    }
}
