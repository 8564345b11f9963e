/*
 * Wraps a full-size VideoView in a FrameLayout and plays the URL stored by initVFPData, which must
 * be called before playVideo. playVideo hands the URL to the VideoView, seeks, then starts. pause
 * and onResume work as a pair through the paused flag. release stops playback but remembers the
 * position, which getCurPosition keeps returning from then on.
 */
package com.mobvista.msdk.videofeeds.vfplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.videofeeds.controller.FeedsController;

/**
 * Plays a campaign's video through the platform's VideoView.
 */
public class VideoFeedsPlayerView extends FrameLayout {
    private final VideoView videoView;
    private String playUrl;
    private CampaignEx campaign;
    private FeedsController controller;
    private String unitId;
    private boolean paused;
    private boolean released;
    private int releasedPosition;

    public VideoFeedsPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Keeps the data to play; true when the URL and the campaign are there. */
    public boolean initVFPData(String playUrl, CampaignEx campaign, FeedsController controller, String unitId) {
        this.playUrl = playUrl;
        this.campaign = campaign;
        this.controller = controller;
        this.unitId = unitId;
        return !TextUtils.isEmpty(playUrl) && campaign != null;
    }

    public void setFullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    public void playVideo(int positionMs) {
        videoView.setVideoPath(playUrl);
        // Seeking before start sets where playback begins; 0 starts from the beginning.
        videoView.seekTo(positionMs);
        videoView.start();
    }

    public void pause() {
        // Only a video that is playing sets paused, so onResume will not start a video that was
        // never started or was stopped.
        if (videoView.isPlaying()) {
            videoView.pause();
            paused = true;
        }
    }

    public void onResume() {
        if (paused) {
            paused = false;
            videoView.start();
        }
    }

    public void release() {
        // The position is read before stopPlayback, because afterwards the VideoView no longer
        // reports it.
        releasedPosition = videoView.getCurrentPosition();
        released = true;
        videoView.stopPlayback();
    }

    public int getCurPosition() {
        // Once released, this always answers the position saved at release.
        return released ? releasedPosition : videoView.getCurrentPosition();
    }
}
