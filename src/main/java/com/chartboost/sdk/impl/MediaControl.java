/*
 * Holds only the PlaybackControl interface: the common calls both video views answer, so callers
 * and tests can drive either view the same way. The private constructor keeps the holder itself
 * from being instantiated.
 */
package com.chartboost.sdk.impl;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Holds the player control that the video views implement, whatever surface they draw on.
 */
public final class MediaControl {

    /**
     * The listeners are MediaPlayer's own types, so every callback hands over a MediaPlayer.
     */
    public interface PlaybackControl {
        void setVideoUri(Uri uri);

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int mSec);

        boolean isPlaying();

        void resize(int width, int height);

        void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

        void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

        void setOnErrorListener(MediaPlayer.OnErrorListener listener);
    }

    private MediaControl() {
    }
}
