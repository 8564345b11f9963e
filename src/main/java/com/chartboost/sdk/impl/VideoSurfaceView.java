/*
 * Plays a local video file through a MediaPlayer drawn onto this SurfaceView, and exposes start,
 * pause, seek, duration and position to a caller driving the playback controls. Two integer fields
 * track the player: currentState records what it has reached and targetState what was last
 * requested, so requests made before the player is ready are applied later. A video is opened only
 * once both a URI and a surface holder are present, so setVideoUri and surfaceCreated can arrive
 * in either order. Preparation is asynchronous; onPrepared and surfaceChanged apply a pending seek
 * and start playback, and surfaceDestroyed releases the player. Each public or callback method
 * hands its work to a matching Internal method.
 */
package com.chartboost.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.chartboost.sdk.Libraries.CBLogging;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.ChartboostFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

// Every entry point is logged and measured by SafeDK and does nothing while the SDK is disabled.
public class VideoSurfaceView extends SurfaceView
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        MediaControl.PlaybackControl {
    /**
     * Log tag for CBLogging; it stays null if the SDK was disabled at construction.
     */
    private String tag;
    /**
     * Latest buffering percentage from onBufferingUpdate; reset to 0 each time a video is opened.
     */
    private int bufferPercent;
    /**
     * State the player has reached: 1 after prepareAsync, 2 in onPrepared, 3 after start, 4 after
     * pause, 5 on completion, -1 on any error and 0 at construction or release. Only 2 through 5
     * let isInPlaybackState pass, and most player calls are guarded by it.
     */
    private int currentState;
    /**
     * State last asked for, kept even when the player could not act on it yet. A value of 3 makes
     * onPrepared or surfaceChanged start playback later; errors, release on surface loss, pause
     * and completion overwrite it.
     */
    private int targetState;
    /**
     * Cached duration in milliseconds, with -1 meaning not yet known; getDurationInternal fills it
     * and resets it whenever the player is not ready.
     */
    private int duration;
    /**
     * Size of the surface from the last surfaceChanged; onPrepared only starts playback itself
     * when this equals the video size.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Video size from the player, 0 until known. onMeasure only applies the aspect ratio when both
     * are positive.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Seek position in milliseconds asked for before the player was ready, with 0 meaning nothing
     * pending. setVideoUri clears it, and seekToInternal clears it once a seek reaches the player.
     */
    private int seekWhenPrepared;
    /**
     * Null before the first open and after release; openVideo replaces it with a new player on
     * every open.
     */
    private MediaPlayer mediaPlayer;
    private Map<String, String> headers;
    /**
     * Source of the video; openVideo uses its string form as a file path.
     */
    private Uri videoUri;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openVideo does nothing while it is
     * null.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Caller listeners, one of each. The callbacks here forward to them after updating the state
     * fields, passing this view's player field rather than the callback's argument.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    /**
     * Java requires this(...) to be the first statement, so the timing object comes from a static
     * helper evaluated as the argument, which lets its logging run before the superclass
     * constructor.
     */
    public VideoSurfaceView(Context context) {
        this(context, startTimeStatsForConstructor());
    }

    // Logs the construction before the delegating constructor runs.
    private static StartTimeStats startTimeStatsForConstructor() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * With the SDK disabled the body is skipped: the fields keep their Java defaults and the view
     * never registers as its own surface callback, so no surface event will open a video.
     */
    private VideoSurfaceView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;-><init>(Landroid/content/Context;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.chartboost|Lcom/chartboost/sdk/impl/as;-><init>(Landroid/content/Context;)V")) {
            this.tag = "VideoSurfaceView";
            this.currentState = 0;
            this.targetState = 0;
            this.surfaceHolder = null;
            this.mediaPlayer = null;
            this.initVideoViewSafe();
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/as;-><init>(Landroid/content/Context;)V");
    }

    /**
     * When the SDK is disabled, super still runs so the framework's measure contract is met, and
     * the result is then overridden to 0 by 0, so the view takes no space.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->onMeasure(II)V");
        this.onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->onMeasure(II)V");
    }

    /**
     * Shrinks one side so the view keeps the video's aspect ratio inside the space offered. Each
     * candidate is the other side scaled by the video ratio, and the smaller of offered and
     * candidate wins. For 1080 by 1920 offered and a 1280 by 720 video: widthParam =
     * round(720/1280*1080) = 608 and heightParam = round(1280/720*1920) = 3413, giving 1080 by
     * 608. Before the video size is known the view takes the offered size, and getDefaultSize with
     * a minimum of 0 yields 0 for an unspecified spec.
     */
    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = getDefaultSize(0, widthMeasureSpec);
        int viewHeight = getDefaultSize(0, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthParam = Math.round((float) this.videoHeight / this.videoWidth * viewWidth);
            int heightParam = Math.round((float) this.videoWidth / this.videoHeight * viewHeight);
            viewHeight = Math.min(viewHeight, widthParam);
            viewWidth = Math.min(viewWidth, heightParam);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initVideoViewSafe() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->f()V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->f()V");
        this.initVideoView();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->f()V");
    }

    /**
     * Registering as the surface callback is what later brings surfaceCreated, surfaceChanged and
     * surfaceDestroyed here, and openVideo depends on that first event. The push-buffer surface
     * type is needed for MediaPlayer output on older Android versions and is ignored on newer
     * ones.
     */
    private void initVideoView() {
        this.videoWidth = 0;
        this.videoHeight = 0;
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.currentState = 0;
        this.targetState = 0;
    }

    @Override
    public void setVideoUri(Uri uri) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(Landroid/net/Uri;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->a(Landroid/net/Uri;)V");
        this.setVideoUriInternal(uri);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(Landroid/net/Uri;)V");
    }

    public void setVideoUriInternal(Uri uri) {
        this.setVideoUriWithHeaders(uri, null);
    }

    public void setVideoUriWithHeaders(Uri uri, Map<String, String> headers) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(Landroid/net/Uri;Ljava/util/Map;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->a(Landroid/net/Uri;Ljava/util/Map;)V");
        this.setVideoUriWithHeadersInternal(uri, headers);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(Landroid/net/Uri;Ljava/util/Map;)V");
    }

    /**
     * Clearing the pending seek makes the new video start from its beginning. The open is
     * attempted now; if no surface exists yet it returns without effect, and surfaceCreated
     * retries it with the stored URI.
     */
    public void setVideoUriWithHeadersInternal(Uri uri, Map<String, String> headers) {
        this.videoUri = uri;
        this.headers = headers;
        this.seekWhenPrepared = 0;
        this.openVideoSafe();
        this.requestLayout();
        this.invalidate();
    }

    private void openVideoSafe() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->g()V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->g()V");
        this.openVideo();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->g()V");
    }

    /**
     * Builds a fresh player for the stored URI on the stored surface. Returning early when either
     * is missing is expected, since this runs from both setVideoUri and surfaceCreated and only
     * the later of the two has both.
     */
    private void openVideo() {
        if (this.videoUri == null || this.surfaceHolder == null) {
            return;
        }
        // Broadcasts a pause command for music playback so it does not play over the video's
        // audio.
        Intent i = new Intent("com.android.music.musicservicecommand");
        putExtraLogged(i, "command", "pause");
        sendBroadcastLogged(getContext(), i);
        // Passing false keeps targetState, so a start requested before this open still takes
        // effect in onPrepared.
        this.releaseMediaPlayer(false);

        try {
            this.mediaPlayer = new MediaPlayer();
            // All listeners are attached before prepareAsync, so no preparation, size or error
            // event can arrive before they are in place.
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            // Invalidates the cached duration of any previous video.
            this.duration = -1;
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.bufferPercent = 0;
            this.mediaPlayer.setDisplay(this.surfaceHolder);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setScreenOnWhilePlaying(true);

            // The URI's string form is opened as a plain file path, so this works with a URI whose
            // string is an absolute file path; a file that cannot be opened surfaces as an
            // IOException below.
            FileInputStream file = ChartboostFilesBridge.fileInputStreamCtor(new File(this.videoUri.toString()));
            // The descriptor is closed whether or not setDataSource accepts it. Once it has
            // returned, the player holds its own reference.
            try {
                this.mediaPlayer.setDataSource(file.getFD());
            } finally {
                file.close();
            }

            // prepareAsync returns at once; onPrepared moves the state on to 2 later, and until
            // then isInPlaybackState treats the player as unavailable.
            this.mediaPlayer.prepareAsync();
            this.currentState = 1;
        } catch (IOException e) {
            CBLogging.d(this.tag, "Unable to open content: " + this.videoUri, e);
            this.currentState = -1;
            this.targetState = -1;
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException e) {
            CBLogging.d(this.tag, "Unable to open content: " + this.videoUri, e);
            this.currentState = -1;
            this.targetState = -1;
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
        this.onVideoSizeChangedInternal(player, width, height);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
    }

    /**
     * Reads the size from the player rather than from the width and height arguments. A size of 0
     * means not yet known, so the surface buffer is left alone; otherwise fixing it to the video
     * size makes surfaceChanged report that size, which surfaceChangedInternal compares against.
     */
    public void onVideoSizeChangedInternal(MediaPlayer mediaPlayer, int width, int height) {
        this.videoWidth = mediaPlayer.getVideoWidth();
        this.videoHeight = mediaPlayer.getVideoHeight();
        if (this.videoWidth != 0 && this.videoHeight != 0) {
            this.getHolder().setFixedSize(this.videoWidth, this.videoHeight);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->onPrepared(Landroid/media/MediaPlayer;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->onPrepared(Landroid/media/MediaPlayer;)V");
        this.onPreparedInternal(player);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->onPrepared(Landroid/media/MediaPlayer;)V");
    }

    /**
     * State 2 is set first so the prepared listener and the seek below already see a player that
     * isInPlaybackState accepts; otherwise seekTo would only store the position again instead of
     * applying it.
     */
    public void onPreparedInternal(MediaPlayer mediaPlayer) {
        this.currentState = 2;
        this.videoWidth = mediaPlayer.getVideoWidth();
        this.videoHeight = mediaPlayer.getVideoHeight();
        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(this.mediaPlayer);
        }

        // Applies a seek requested while the player was preparing; seekToInternal clears the
        // pending value once applied.
        if (this.seekWhenPrepared != 0) {
            this.seekTo(this.seekWhenPrepared);
        }

        // Starts only if start was requested earlier. With a known video size it starts here only
        // when the surface already has that size, and otherwise waits for the surfaceChanged that
        // setFixedSize brings. Example: a 640 by 360 video on a 1080 by 608 surface does not start
        // here, but surfaceChanged with 640 by 360 then starts it. A video with no size starts at
        // once.
        if (this.videoWidth != 0 && this.videoHeight != 0) {
            this.getHolder().setFixedSize(this.videoWidth, this.videoHeight);
            if (this.surfaceWidth == this.videoWidth && this.surfaceHeight == this.videoHeight && this.targetState == 3) {
                this.start();
            }
        } else if (this.targetState == 3) {
            this.start();
        }

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->onCompletion(Landroid/media/MediaPlayer;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->onCompletion(Landroid/media/MediaPlayer;)V");
        this.onCompletionInternal(player);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->onCompletion(Landroid/media/MediaPlayer;)V");
    }

    /**
     * Setting the target to 5 first means the listener runs only the first time; a repeated
     * completion finds current and target already equal. It also stops surfaceChanged from
     * restarting playback, since the target is no longer 3.
     */
    public void onCompletionInternal(MediaPlayer mediaPlayer) {
        this.targetState = 5;
        if (this.currentState != this.targetState) {
            this.currentState = 5;
            if (this.completionListener != null) {
                this.completionListener.onCompletion(this.mediaPlayer);
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->onError(Landroid/media/MediaPlayer;II)Z");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->onError(Landroid/media/MediaPlayer;II)Z");
        boolean handled = this.onErrorInternal(player, what, extra);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->onError(Landroid/media/MediaPlayer;II)Z");
        return handled;
    }

    /**
     * Marks both states as errors so no pending start fires later. The result is true whatever the
     * caller's listener returns, which tells MediaPlayer the error was handled, so it does not go
     * on to call onCompletion. openVideo also calls this directly after a failed open.
     */
    public boolean onErrorInternal(MediaPlayer mediaPlayer, final int what, final int extra) {
        CBLogging.e(this.tag, "Error: " + what + "," + extra);
        this.currentState = -1;
        this.targetState = this.currentState;
        if (this.errorListener != null && this.errorListener.onError(this.mediaPlayer, what, extra)) {
            return true;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->onBufferingUpdate(Landroid/media/MediaPlayer;I)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->onBufferingUpdate(Landroid/media/MediaPlayer;I)V");
        this.onBufferingUpdateInternal(player, percent);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->onBufferingUpdate(Landroid/media/MediaPlayer;I)V");
    }

    public void onBufferingUpdateInternal(MediaPlayer mp, int percent) {
        this.bufferPercent = percent;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        this.setOnPreparedListenerInternal(listener);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnPreparedListener;)V");
    }

    /**
     * Each setter replaces the single stored listener; passing null removes it, since every call
     * site checks for null.
     */
    public void setOnPreparedListenerInternal(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnCompletionListener;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnCompletionListener;)V");
        this.setOnCompletionListenerInternal(listener);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnCompletionListener;)V");
    }

    public void setOnCompletionListenerInternal(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnErrorListener;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnErrorListener;)V");
        this.setOnErrorListenerInternal(listener);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(Landroid/media/MediaPlayer$OnErrorListener;)V");
    }

    public void setOnErrorListenerInternal(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
        this.surfaceChangedInternal(holder, format, width, height);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
    }

    /**
     * Starts playback when start was requested and the surface now has exactly the video's size,
     * which covers the case onPrepared deferred. A pending seek is applied first so playback
     * resumes at the requested position. While the player is still preparing, start only records
     * the request again, since isInPlaybackState is false.
     */
    public void surfaceChangedInternal(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        boolean shouldReplay = true;
        if (this.targetState != 3) {
            shouldReplay = false;
        }

        if (this.videoWidth != width || this.videoHeight != height) {
            shouldReplay = false;
        }

        if (this.mediaPlayer != null && shouldReplay) {
            if (this.seekWhenPrepared != 0) {
                this.seekTo(this.seekWhenPrepared);
            }

            this.start();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
        this.surfaceCreatedInternal(holder);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
    }

    /**
     * Second trigger for opening: if setVideoUri ran before the surface existed, this is where the
     * video is actually opened.
     */
    public void surfaceCreatedInternal(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        this.openVideoSafe();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost",
                "Lcom/chartboost/sdk/impl/as;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
        this.surfaceDestroyedInternal(holder);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
    }

    /**
     * The player cannot outlive its surface, so it is released. The target is cleared too, so if
     * the surface comes back and surfaceCreated reopens the video, playback will not start on its
     * own.
     */
    public void surfaceDestroyedInternal(SurfaceHolder holder) {
        this.surfaceHolder = null;
        releaseMediaPlayer(true);
    }

    private void releaseMediaPlayer(boolean clearTargetState) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(Z)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->a(Z)V");
        this.releaseMediaPlayerInternal(clearTargetState);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(Z)V");
    }

    /**
     * Does nothing without a player, leaving both states as they are. reset precedes release.
     * clearTargetState is false from openVideo, which keeps a pending start, and true on surface
     * loss.
     */
    private void releaseMediaPlayerInternal(boolean clearTargetState) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.currentState = 0;
            if (clearTargetState) {
                this.targetState = this.currentState;
            }
        }

    }

    @Override
    public void start() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a()V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->a()V");
        this.startInternal();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a()V");
    }

    /**
     * Records 3 as the target even when the player is not ready, so onPrepared or surfaceChanged
     * can start it later. In states 2, 4 and 5 the player is started at once.
     */
    public void startInternal() {
        if (this.isInPlaybackStateSafe()) {
            this.mediaPlayer.start();
            this.currentState = 3;
        }

        this.targetState = 3;
    }

    @Override
    public void pause() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->b()V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->b()V");
        this.pauseInternal();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->b()V");
    }

    /**
     * Pauses only a player that is actually playing, but sets the target to 4 in every case, which
     * also cancels a start still waiting for preparation.
     */
    public void pauseInternal() {
        if (this.isInPlaybackStateSafe() && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.currentState = 4;
        }

        this.targetState = 4;
    }

    @Override
    public int getDuration() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->c()I");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->c()I");
        int result = this.getDurationInternal();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->c()I");
        return result;
    }

    /**
     * Caches the first positive duration the player reports; a non-positive value is stored but
     * asked for again on the next call. Example: after preparation the first call finds -1, stores
     * the player's 30000 and returns it, and later calls return 30000 without asking. Outside a
     * playback state it returns -1 and clears the cache.
     */
    public int getDurationInternal() {
        int toReturn;
        if (this.isInPlaybackStateSafe()) {
            if (this.duration > 0) {
                toReturn = this.duration;
            } else {
                toReturn = this.duration = this.mediaPlayer.getDuration();
            }
        } else {
            toReturn = this.duration = -1;
        }

        return toReturn;
    }

    @Override
    public int getCurrentPosition() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->d()I");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->d()I");
        int result = this.getCurrentPositionInternal();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->d()I");
        return result;
    }

    /**
     * Reports 0 while the player is absent, preparing or in error.
     */
    public int getCurrentPositionInternal() {
        return this.isInPlaybackStateSafe() ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int mSec) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(I)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->a(I)V");
        this.seekToInternal(mSec);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(I)V");
    }

    /**
     * Seeks at once when the player can take it; otherwise the position waits for onPrepared or
     * surfaceChanged. Example: seekTo(5000) during preparation stores 5000, and onPrepared later
     * passes it to the player and clears it.
     */
    public void seekToInternal(int mSec) {
        if (this.isInPlaybackStateSafe()) {
            this.mediaPlayer.seekTo(mSec);
            this.seekWhenPrepared = 0;
        } else {
            this.seekWhenPrepared = mSec;
        }

    }

    @Override
    public boolean isPlaying() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->e()Z");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->e()Z");
        boolean result = this.isPlayingInternal();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->e()Z");
        return result;
    }

    public boolean isPlayingInternal() {
        return this.isInPlaybackStateSafe() && this.mediaPlayer.isPlaying();
    }

    /**
     * Returns false when the SDK is disabled, so every guarded call then behaves as if there were
     * no player.
     */
    private boolean isInPlaybackStateSafe() {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->h()Z");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->h()Z");
        boolean result = this.isInPlaybackState();
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->h()Z");
        return result;
    }

    /**
     * States -1, 0 and 1 are excluded, so only the states set by onPrepared, start, pause and
     * completion let callers use the player.
     */
    private boolean isInPlaybackState() {
        return this.mediaPlayer != null && this.currentState != -1 && this.currentState != 0 && this.currentState != 1;
    }

    @Override
    public void resize(int width, int height) {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/as;->a(II)V");
        if (!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/as;->a(II)V");
        this.resizeInternal(width, height);
        instance.stopMeasure("Lcom/chartboost/sdk/impl/as;->a(II)V");
    }

    public void resizeInternal(int width, int height) {
    }

    /**
     * Skips a null intent instead of passing it to sendBroadcast.
     */
    public static void sendBroadcastLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->sendBroadcast(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * Returns the intent from putExtra so calls can be chained; for a null intent it returns the
     * object DexBridge.generateEmptyObject builds for the Intent type.
     */
    public static Intent putExtraLogged(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }
}
