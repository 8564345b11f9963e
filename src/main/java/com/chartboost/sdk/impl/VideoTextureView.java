/*
 * Plays a local video file into a TextureView and exposes play, pause, seek, duration and resize
 * controls through MediaControl.PlaybackControl. Playback opens only once both a video Uri and a
 * Surface exist: setVideoURIWithHeaders and onSurfaceTextureAvailable each call openVideo, which
 * returns early until the other has arrived, then prepares a MediaPlayer asynchronously. Two
 * fields track what the player is doing (currentState) and what callers asked for (targetState);
 * onPrepared applies any pending seek and starts playback if start() was requested earlier. Player
 * size callbacks feed resize(), which fits the frame inside the view while keeping its aspect
 * ratio. Most methods first check DexBridge.isSDKEnabled and return early or a default when it is
 * false, and most record start and stop timings with StartTimeStats.
 */
package com.chartboost.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.chartboost.sdk.Libraries.CBLogging;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.ChartboostFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class VideoTextureView extends TextureView
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener,
        MediaControl.PlaybackControl
{
    
    /**
     * Player states stored in currentState and targetState. The values 1 (preparing) and 2
     * (prepared) are written as bare numbers in openVideo and onPrepared; isInPlaybackState treats
     * 2 through 5 as states in which the player may be queried or controlled.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    
    /**
     * Last buffering percentage reported by the player; openVideo resets it to 0 for each new
     * player.
     */
    private int bufferPercent;
    /**
     * State the MediaPlayer is actually in, as tracked by this view; it only changes in openVideo,
     * releasePlayer, the control methods and the player callbacks.
     */
    private int currentState;
    /**
     * -1 means the duration is not known yet. getDuration() caches the first positive value here.
     */
    private int duration;
    private String logTag;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private Map<String, String> headers;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Position in milliseconds to seek to once the player is prepared; 0 means no seek is pending,
     * so a pending seek to 0 cannot be told apart from none.
     */
    private int seekWhenPrepared;
    /**
     * State callers have asked for. It is kept across releasePlayer(false), so a start() made
     * before preparation finishes still takes effect in onPrepared.
     */
    private int targetState;
    private Uri videoUri;
    /**
     * Source frame size in pixels, 0 until known. It is first read from file metadata before
     * preparation, then overwritten by the player in onPrepared and onVideoSizeChanged; resize()
     * does nothing while either is 0.
     */
    private int videoHeight;
    private int videoWidth;

    /**
     * Runs init only when DexBridge.startMeasureIfSDKEnabled returns true. Otherwise the view
     * never registers itself as surface listener, so no surface callbacks arrive and openVideo is
     * never reached through them.
     */
    private VideoTextureView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;-><init>(Landroid/content/Context;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.chartboost|Lcom/chartboost/sdk/impl/at;-><init>(Landroid/content/Context;)V")) {
            return;
        }
        logTag = "VideoTextureView";
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        surface = null;
        mediaPlayer = null;
        init();
    }

    /**
     * Public entry point; delegates to the private constructor and then closes the timing
     * measurement that constructor opened.
     */
    public VideoTextureView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/impl/at;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Registers this view as its own SurfaceTextureListener, so the arrival and loss of the
     * texture drive openVideo and releasePlayer. It also makes the view focusable and resets both
     * states to idle.
     */
    private void init()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->f()V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->f()V");
        videoWidth = 0;
        videoHeight = 0;
        
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->f()V");
    }

    /**
     * Creates and asynchronously prepares a new MediaPlayer for videoUri, drawing to surface. On
     * success currentState becomes 1 (preparing) and onPrepared finishes the setup later; on an
     * open failure both states become STATE_ERROR and onError is invoked.
     */
    private void openVideo()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->g()V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->g()V");
        // Both the file and the surface are needed; whichever is set last triggers the real open,
        // so the earlier call is a harmless no-op.
        if (videoUri == null || surface == null)
        {
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->g()V");
            return;
        }
        // Ask a running music player to pause before the video starts
        Intent intent = new Intent("com.android.music.musicservicecommand");
        safePutExtra(intent, "command", "pause");
        safeSendBroadcast(getContext(), intent);
        // Drops any previous player without clearing targetState, so a play request made before a
        // reopen (for example after the media server died) is still honoured when the new player
        // is prepared.
        releasePlayer(false);
        // Reads the frame size from metadata before preparation, so resize() can already scale the
        // view before onPrepared reports the size.
        readVideoSize();
        try
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // Clears the cached duration so getDuration asks the new player instead of returning
            // the old video's length.
            duration = -1;
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            bufferPercent = 0;
            // The Uri's string form is used directly as a file path, so callers must supply a Uri
            // whose toString() is a local file path; otherwise opening the stream fails with an
            // IOException.
            FileInputStream fileInputStream = ChartboostFilesBridge.fileInputStreamCtor(new File(videoUri.toString()));
            // The player keeps its own reference to the descriptor, so the stream is closed as soon
            // as setDataSource returns, or throws.
            try
            {
                mediaPlayer.setDataSource(fileInputStream.getFD());
            }
            finally
            {
                fileInputStream.close();
            }
            // The surface wraps this view's SurfaceTexture, so decoded frames are drawn into the
            // view.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; the player reports readiness through onPrepared or failure through
            // onError on its own.
            mediaPlayer.prepareAsync();
            
            // preparing
            currentState = 1;
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->g()V");
            return;
            
        } 
        catch (IOException ioe)
        {           
            CBLogging.d("VideoTextureView", "Unable to open content: " + videoUri, ioe);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // MEDIA_ERROR_UNKNOWN is not MEDIA_ERROR_SERVER_DIED, so onError does not call
            // openVideo again and loop.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->g()V");
            return;
        } 
        catch (IllegalArgumentException iae)
        {
            CBLogging.d("VideoTextureView", "Unable to open content: " + videoUri, iae);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
        // Reached only from the IllegalArgumentException path, since the success path and the
        // IOException path both return earlier.
        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->g()V");
        return;
    }

    /**
     * Reads the video height and width from the file's metadata. Any failure is logged and
     * swallowed, leaving the earlier values in place. If the height parses but the width does not,
     * only the height changes.
     */
    private void readVideoSize()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->h()V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->h()V");
        try
        {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // The retriever is released on success and on failure alike.
            try
            {
                mediaMetadataRetriever.setDataSource(videoUri.toString());
                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // extractMetadata returns null when a key is missing, and Integer.parseInt(null)
                // throws NumberFormatException, which the outer catch absorbs, leaving both sizes
                // unchanged.
                videoHeight = Integer.parseInt(height);
                videoWidth = Integer.parseInt(width);
            }
            finally
            {
                mediaMetadataRetriever.release();
            }
        }
        catch (Exception e)
        {
            CBLogging.d("play video", "read size error", e);
        }
        
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->h()V");
        return;
    }

    /**
     * True when a player exists and has finished preparing, that is, currentState is prepared (2),
     * playing, paused or completed. The control methods use it so that calls reach the MediaPlayer
     * only when it can accept them.
     */
    private boolean isInPlaybackState()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->i()Z");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->i()Z");
        boolean inPlaybackState = mediaPlayer != null && currentState != STATE_ERROR && 
                                    currentState != STATE_IDLE && currentState != 1;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->i()Z");
        return inPlaybackState;
    }

    /**
     * Resets and releases the current player, if any, and marks the view idle. When
     * clearTargetState is false the pending target, such as a play request, survives for the next
     * openVideo.
     */
    private void releasePlayer(boolean clearTargetState)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(Z)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(Z)V");
        if (mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // Only onSurfaceTextureDestroyed passes true; openVideo passes false so that a reopen
            // keeps the requested state.
            if (clearTargetState)
                targetState = STATE_IDLE;
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(Z)V");
    }

    /**
     * Sends the intent through the given context; a null intent is skipped instead of being sent.
     */
    public static void safeSendBroadcast(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->sendBroadcast(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * Adds a string extra and returns the intent for chaining; for a null intent nothing is put
     * and the returned object comes from DexBridge.generateEmptyObject instead.
     */
    public static Intent safePutExtra(Intent intent, String name, String value)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * Starts the player only if it is prepared. The target is set to playing either way, so a call
     * made while preparing is carried out later by onPrepared or onSurfaceTextureSizeChanged.
     */
    @Override
    public void start()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a()V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a()V");
        if (isInPlaybackState())
        {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a()V");
    }

    /**
     * When prepared, seeks at once and clears any pending seek; otherwise it stores msec for
     * onPrepared. For example, seekTo(5000) while preparing stores 5000, and onPrepared later
     * calls seekTo(5000) again, which then reaches the player and resets the pending value to 0.
     */
    @Override
    public void seekTo(int msec)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(I)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(I)V");
        if (isInPlaybackState())
        {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else
        {
            seekWhenPrepared = msec;
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(I)V");
    }

    /**
     * Scales the view's content so the whole frame fits inside width by height with its aspect
     * ratio kept, by shrinking one axis of the TextureView's default stretch-to-fill. Example: a
     * 1280x720 video in a 1080x1920 view gives ratios 0.84375 and 2.667, so ratio 0.84375 yields
     * 1080x607.5 and the scale factors are 1.0 across and about 0.316 down, letterboxing the
     * frame.
     */
    @Override
    public void resize(int width, int height)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(II)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(II)V");
        if (videoWidth != 0 && videoHeight != 0 && width != 0 && height != 0)
        {
            float ratioWidth = (float)width / videoWidth;
            float ratioHeight = (float)height / videoHeight;
            float ratio = Math.min(ratioWidth, ratioHeight);
            float scaledWidth = ratio * videoWidth;
            float scaledHeight = ratio * videoHeight;
            Matrix matrix = new Matrix();
            // The pivot at the view's centre keeps the shrunk frame centred, leaving equal bars on
            // both sides.
            matrix.setScale(scaledWidth / width, scaledHeight / height, width / 2.0F, height / 2.0F);
            setTransform(matrix);
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(II)V");
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnCompletionListener;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnCompletionListener;)V");
        // Called from onCompletion only when the state first changes to completed, so repeated
        // completion callbacks notify it once.
        completionListener = listener;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnCompletionListener;)V");
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnErrorListener;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnErrorListener;)V");
        // Called by onError for every error except a media server death, which is handled by
        // reopening the video instead.
        errorListener = listener;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnErrorListener;)V");
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        // Called from onPrepared before any pending seek or auto-start is applied.
        preparedListener = listener;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(Landroid/media/MediaPlayer$OnPreparedListener;)V");
    }

    /**
     * Same as setVideoURIWithHeaders with no headers.
     */
    @Override
    public void setVideoUri(Uri uri)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(Landroid/net/Uri;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(Landroid/net/Uri;)V");
        setVideoURIWithHeaders(uri, null);
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(Landroid/net/Uri;)V");
    }

    /**
     * Stores the Uri and headers, then opens the video at once if a surface already exists;
     * otherwise opening waits for onSurfaceTextureAvailable.
     */
    public void setVideoURIWithHeaders(Uri uri, Map<String, String> headersIn)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->a(Landroid/net/Uri;Ljava/util/Map;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->a(Landroid/net/Uri;Ljava/util/Map;)V");
        videoUri = uri;
        headers = headersIn;
        // Drops any seek pending for the previous video so it is not applied to the new one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->a(Landroid/net/Uri;Ljava/util/Map;)V");
    }

    /**
     * Pauses only a player that is actually playing; the target becomes paused in all cases, which
     * stops onPrepared and onSurfaceTextureSizeChanged from auto-starting it later.
     */
    @Override
    public void pause()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->b()V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->b()V");
        if (isInPlaybackState() && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->b()V");
    }

    /**
     * Returns the duration in milliseconds, caching the player's value once it is positive; a
     * result of 0 or less is not cached and is asked for again on the next call. Outside a
     * playback state it returns -1 and also resets the cache, so a later call re-queries the
     * player.
     */
    @Override
    public int getDuration()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->c()I");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->c()I");
        int duration;
        if (isInPlaybackState())
            if (this.duration > 0)
            {
                duration = this.duration;
            } else
            {
                duration = mediaPlayer.getDuration();
                this.duration = duration;
            }
        else
        {
            this.duration = -1;
            duration = this.duration;
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->c()I");
        return duration;
        
    }

    /**
     * Returns the player's position in milliseconds, or 0 while no prepared player exists.
     */
    @Override
    public int getCurrentPosition()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->d()I");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->d()I");
        if (isInPlaybackState())
        {
            int pos = mediaPlayer.getCurrentPosition();
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->d()I");
            return pos;
        } else
        {
            int pos = 0;
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->d()I");
            return pos;
        }
    }

    /**
     * The short-circuit means isPlaying is never called on a missing or unprepared player.
     */
    @Override
    public boolean isPlaying()
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->e()Z");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->e()Z");
        boolean playing = isInPlaybackState() && mediaPlayer.isPlaying();
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->e()Z");
        return playing;
    }

    /**
     * Only records the percentage; playback is not affected by it.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onBufferingUpdate(Landroid/media/MediaPlayer;I)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onBufferingUpdate(Landroid/media/MediaPlayer;I)V");
        bufferPercent = percent;
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onBufferingUpdate(Landroid/media/MediaPlayer;I)V");
    }

    /**
     * Marks playback as completed in both states, so a pending play request is dropped.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onCompletion(Landroid/media/MediaPlayer;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onCompletion(Landroid/media/MediaPlayer;)V");
        targetState = STATE_PLAYBACK_COMPLETED;
        // Guards against notifying the completion listener twice for the same completion.
        if (currentState != STATE_PLAYBACK_COMPLETED)
        {
            currentState = STATE_PLAYBACK_COMPLETED;
            if (completionListener != null)
                completionListener.onCompletion(mediaPlayer);
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onCompletion(Landroid/media/MediaPlayer;)V");
    }

    /**
     * Logs the error, reopens the video if the media server died, and otherwise moves both states
     * to STATE_ERROR and passes the error on to the listener. openVideo also calls it directly to
     * report open failures.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onError(Landroid/media/MediaPlayer;II)Z");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onError(Landroid/media/MediaPlayer;II)Z");
        CBLogging.e("VideoTextureView", "Error: " + what + "," + extra);
        // The media server died: reopen the video
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            openVideo();
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onError(Landroid/media/MediaPlayer;II)Z");
            return true;
        }
        // Setting both states blocks later start and seek calls and makes start() leave the player
        // alone until the video is reopened.
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        // The listener is given this view's current player, not the mp argument.
        if (errorListener != null && errorListener.onError(mediaPlayer, what, extra))
        {
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onError(Landroid/media/MediaPlayer;II)Z");
            return true;
        } else
        {
            startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onError(Landroid/media/MediaPlayer;II)Z");
            return true;
        }
    }

    /**
     * When the SDK is disabled the view measures as 0x0 and takes no space in the layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            setMeasuredDimension(0,0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }

    /**
     * Moves to the prepared state (2), which makes isInPlaybackState true, then applies deferred
     * work in a fixed order: listener, pending seek, then start if it was requested.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onPrepared(Landroid/media/MediaPlayer;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onPrepared(Landroid/media/MediaPlayer;)V");
        // prepared
        currentState = 2;
        // The player's size replaces the values read from metadata.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (preparedListener != null)
            preparedListener.onPrepared(mediaPlayer);
        // The seek runs before start so playback begins at the requested position rather than at
        // 0.
        if (seekWhenPrepared != 0)
            seekTo(seekWhenPrepared);
        if (targetState == STATE_PLAYING)
            start();
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onPrepared(Landroid/media/MediaPlayer;)V");
    }

    /**
     * Wraps the new texture in a Surface and tries to open the video; this succeeds only if a Uri
     * has already been set.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
    	StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        this.surface = new Surface(surface);
        openVideo();
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        // The surface is released and dropped before the player is released, so no reopen can start
        // against a destroyed texture. The play request is also cleared, so a new surface will not
        // auto-play until start() is called again.
        this.surface.release();
        this.surface = null;
        releasePlayer(true);
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        // Returning true tells the TextureView to release the SurfaceTexture itself, since no
        // rendering into it will follow.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        boolean shouldPlay = targetState == STATE_PLAYING;
        // Replays a pending seek and play after a resize. start() still starts only if the player is
        // prepared; otherwise it keeps the target.
        if (mediaPlayer != null && shouldPlay)
        {
            if (seekWhenPrepared != 0)
                seekTo(seekWhenPrepared);
            start();
        }
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
    }

    /**
     * Called for each new frame; nothing is done here besides the timing measurement.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        Logger.d("Chartboost|SafeDK: Execution> Lcom/chartboost/sdk/impl/at;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
        if(!DexBridge.isSDKEnabled("com.chartboost")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.chartboost", "Lcom/chartboost/sdk/impl/at;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
        // The size is read from the player rather than from the width and height arguments.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // Rescales using the current view size. If the view has not been laid out yet its size is
        // 0, and resize(int, int) skips the transform.
        if (videoWidth != 0 && videoHeight != 0)
            resize(getWidth(), getHeight());
        startTimeStats.stopMeasure("Lcom/chartboost/sdk/impl/at;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
    }
}
